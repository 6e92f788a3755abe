package com.google.pixel.camera.services.lyricmaintenancetaskprovider;

import android.os.IInterface;

import java.util.List;

/**
 * Service to register maintenance tasks.
 */
public interface ILyricMaintenanceTaskProvider extends IInterface {
public static final String DESCRIPTOR = "com$google$pixel$camera$services$lyricmaintenancetaskprovider$ILyricMaintenanceTaskProvider".replace('$', '.');
  /**
   * Registers the client's maintenance task.
   */
    boolean registerTask(LyricMaintenanceTaskInfo lyricMaintenanceTaskinfo,
            ILyricMaintenanceTaskCallback callback);

  /**
   * Unregisters the client's maintenance task.
   */
    boolean unregisterTask(ILyricMaintenanceTaskCallback callback);

  /**
   * Unregisters all the client's maintenance tasks.
   */
  boolean unregisterAllTasks();

  /**
   * Get all registered maintenance tasks.
   */
    List getRegisteredTasks();

  /**
   * Output the version indicating this interface number.
   */
    int getInterfaceVersion();

  /**
   * The interface hash indicating the interface of this version.
   */
    String getInterfaceHash();
}
