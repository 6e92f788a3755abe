/*
 * Declares the binder contract for registering, unregistering and listing maintenance tasks, plus
 * version and hash queries. DESCRIPTOR replaces each '$' with '.' to form the token that both
 * sides exchange.
 */
package com.google.pixel.camera.services.lyricmaintenancetaskscheduler;

import android.os.IInterface;

import java.util.List;

public interface ILyricMaintenanceTaskScheduler extends IInterface  {

    String DESCRIPTOR = "com$google$pixel$camera$services$lyricmaintenancetaskscheduler$ILyricMaintenanceTaskScheduler"
            .replace('$', '.');


    boolean registerTask(LyricMaintenanceTaskInfo info);
    boolean unregisterTask(String taskId);
    boolean unregisterAllTasks();
    List getRegisteredTasks();
    int getInterfaceVersion ();
    String getInterfaceHash ();



}
