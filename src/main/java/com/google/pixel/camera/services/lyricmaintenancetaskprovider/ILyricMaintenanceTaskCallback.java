/*
 * Callback contract with one method; DESCRIPTOR, with '$' replaced by '.', is the dotted binder
 * interface token.
 */
package com.google.pixel.camera.services.lyricmaintenancetaskprovider;

import android.os.IInterface;

public interface ILyricMaintenanceTaskCallback extends IInterface {
public static final String DESCRIPTOR = "com$google$pixel$camera$services$lyricmaintenancetaskprovider$ILyricMaintenanceTaskCallback".replace('$', '.');

    void onMaintenanceTaskRun();

}
