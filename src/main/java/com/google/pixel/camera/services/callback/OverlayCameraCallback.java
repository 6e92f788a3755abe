/*
 * Switches the SYSTEM_ALERT_WINDOW app-op of the camera services package between default and
 * allowed as cameras open and close. Both callbacks go through compareAndSetMode, which confirms
 * that the package exists and requests the permission, resolves its uid, and then reads and writes
 * the mode under one lock. The write happens only when the current mode equals the expected one.
 * Any failure is logged as a warning and never thrown to the caller.
 */
package com.google.pixel.camera.services.callback;

import android.Manifest;
import android.annotation.NonNull;
import android.app.AppOpsManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.internal.util.ArrayUtils;
import com.google.pixel.camera.services.PersistentApplication;

/**
 * Callback, sets PCS Draw-Over-Other-Apps app-op mode to 'allow' when camera is opened and
 * back to 'default' when camera is closed.
 */
public class OverlayCameraCallback implements CameraCallback {
  private final AppOpsManager mAppOpsManager;
  private final PackageManager mPackageManager;
  /**
   * Makes the read-compare-write of the app-op atomic across concurrent callbacks on this
   * instance; it does not block other writers of the same app-op.
   */
  private final Object mSawAppOpLock = new Object();

  public OverlayCameraCallback(
      final AppOpsManager appOpsManager,
      final PackageManager packageManager) {
    super();

    mAppOpsManager = appOpsManager;
    mPackageManager = packageManager;
  }

  @Override
  public void onCameraOpened(
      final @NonNull String cameraId,
      final @NonNull String clientPackageName) {
    if (!compareAndSetMode(AppOpsManager.MODE_DEFAULT, AppOpsManager.MODE_ALLOWED)) {
      Log.w(PersistentApplication.TAG, String.format("PCS SAW app-op mode cannot be set to '%s'!",
          AppOpsManager.modeToName(AppOpsManager.MODE_ALLOWED)));
    }
  }

  @Override
  public void onCameraClosed(
      final @NonNull String cameraId,
      final @NonNull String lastClientPackageName) {
    if (!compareAndSetMode(AppOpsManager.MODE_ALLOWED, AppOpsManager.MODE_DEFAULT)) {
      Log.w(PersistentApplication.TAG, String.format("PCS SAW app-op mode cannot be reverted back" +
          " to '%s'!", AppOpsManager.modeToName(AppOpsManager.MODE_DEFAULT)));
    }
  }

  /**
   * Returns true when the mode is already newMode, or was expectedMode and has now been set. It
   * returns false when the package, its permission request or its uid is missing, or when the mode
   * is something else. Example: on open with the mode already allowed, it returns true without
   * writing; with the mode ignored, it logs and returns false.
   */
  private boolean compareAndSetMode(
      final int expectedMode,
      final int newMode) {
    final PackageInfo packageInfo;
    try {
      packageInfo = mPackageManager.getPackageInfo(
          PersistentApplication.PIXEL_CAMERA_SERVICES_PACKAGE, PackageManager.GET_PERMISSIONS);
    } catch (PackageManager.NameNotFoundException e) {
      Log.w(PersistentApplication.TAG, "PCS package cannot be found!", e);
      return false;
    }

    // ArrayUtils.contains treats a null array as not containing the value, so a package that
    // requests no permissions also ends up here.
    if (!ArrayUtils.contains(packageInfo.requestedPermissions,
        Manifest.permission.SYSTEM_ALERT_WINDOW)) {
      Log.w(PersistentApplication.TAG, "PCS does not declare SAW permission!");
      return false;
    }

    final int clientUid;
    try {
      // These flags let the uid resolve even when the package isn't installed for the current
      // user.
      clientUid = mPackageManager.getPackageUid(PersistentApplication.PIXEL_CAMERA_SERVICES_PACKAGE,
          PackageManager.MATCH_ANY_USER | PackageManager.MATCH_UNINSTALLED_PACKAGES);
    } catch (PackageManager.NameNotFoundException e) {
      Log.w(PersistentApplication.TAG, "PCS package UID cannot be found!", e);
      return false;
    }

    synchronized (mSawAppOpLock) {
      // The raw mode is read so the comparison sees MODE_DEFAULT itself, not a mode resolved from
      // it.
      final int mode = mAppOpsManager.unsafeCheckOpRawNoThrow(
          AppOpsManager.OP_SYSTEM_ALERT_WINDOW,
          clientUid, PersistentApplication.PIXEL_CAMERA_SERVICES_PACKAGE);

      if (mode == newMode) {
        return true;
      } else if (mode != expectedMode) {
        Log.w(PersistentApplication.TAG, String.format("PCS SAW app-op mode set to '%s', but '%s'" +
            " was expected!",AppOpsManager.modeToName(mode),
            AppOpsManager.modeToName(expectedMode)));
        return false;
      }

      mAppOpsManager.setMode(AppOpsManager.OP_SYSTEM_ALERT_WINDOW, clientUid,
          PersistentApplication.PIXEL_CAMERA_SERVICES_PACKAGE, newMode);
    }

    return true;
  }
}
