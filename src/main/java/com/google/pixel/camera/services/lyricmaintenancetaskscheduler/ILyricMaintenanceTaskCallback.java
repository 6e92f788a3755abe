/*
 * Declares a one-method callback contract, onMaintenanceTaskRun, whose token is the dotted form of
 * DESCRIPTOR.
 */
package com.google.pixel.camera.services.lyricmaintenancetaskscheduler;

import android.os.IInterface;

public interface ILyricMaintenanceTaskCallback extends IInterface  {

    String DESCRIPTOR = "com$google$pixel$camera$services$lyricmaintenancetaskscheduler$ILyricMaintenanceTaskCallback"
            .replace('$', '.');


    void onMaintenanceTaskRun();


}
