/*
 * Turns camera open and close callbacks into broadcasts aimed at the camera services package and
 * sent as the system user. Each intent carries the camera ID, the package ID and the UID looked up
 * for that package. Both callbacks pass their own action to sendBroadcast and then log.
 */
package com.google.pixel.camera.services.callback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.util.Log;

import java.util.Objects;

/** Implementation of camera callbacks providing camera ID and package information. */
public final class BroadcastCameraCallback extends CameraCallback {

  private static final String TAG = "PersistentCameraBackgroundServices";

  private final Context mContext;
  private final PackageManager mPackageManager;

  public BroadcastCameraCallback(Context context, PackageManager packageManager) {
    // Null arguments fail with NullPointerException here at construction instead of later inside a
    // callback.
    mContext = Objects.requireNonNull(context);
    mPackageManager = Objects.requireNonNull(packageManager);
  }

  @Override
  public void onCameraOpened(String cameraId, String packageId) {
    sendBroadcast(
        "com.google.pixel.camera.services.cameraidremapper.action.CAMERA_OPEN",
        cameraId,
        packageId);

    Log.i(
        TAG,
        String.format(
            "Broadcast action '%s' for camera '%s'.",
            "com.google.pixel.camera.services.cameraidremapper.action.CAMERA_OPEN",
            cameraId));
  }

  @Override
  public void onCameraClosed(String cameraId, String packageId) {
    sendBroadcast(
        "com.google.pixel.camera.services.cameraidremapper.action.CAMERA_CLOSED",
        cameraId,
        packageId);

    Log.i(
        TAG,
        String.format(
            "Broadcast action '%s' for camera '%s'.",
            "com.google.pixel.camera.services.cameraidremapper.action.CAMERA_CLOSED",
            cameraId));
  }

  private void sendBroadcast(
      String action,
      String cameraId,
      String packageId) {

    int packageUid;

    try {
      // An unknown package ID throws NameNotFoundException, which the catch below handles by
      // warning and returning.
      packageUid =
          mPackageManager.getPackageUid(
              packageId,
              4202496);
    } catch (PackageManager.NameNotFoundException e) {

      Log.w(
          TAG,
          String.format(
              "Cannot broadcast action '%s' for camera '%s' due to unknown package ID.",
              action,
              cameraId));

      // Nothing is sent in this case, so receivers never get an intent without a package UID.
      return;
    }

    Intent cameraStateChangeIntent = new Intent(action);

    cameraStateChangeIntent.putExtra("com.google.pixel.camera.services.cameraidremapper.extra.CAMERA_ID", cameraId);
    cameraStateChangeIntent.putExtra("com.google.pixel.camera.services.cameraidremapper.extra.PACKAGE_ID", packageId);
    // The UID resolved above travels with the names, so a receiver gets both the camera ID and the
    // package's UID without a lookup of its own.
    cameraStateChangeIntent.putExtra("com.google.pixel.camera.services.cameraidremapper.extra.PACKAGE_UID", packageUid);

    // Restricts delivery to that one package.
    cameraStateChangeIntent.setPackage("com.google.android.apps.camera.services");

    Log.d(TAG, String.format("Broadcasting action '%s' for camera '%s'...", action, cameraId));

    // Sent to the system user regardless of which user opened or closed the camera.
    mContext.sendBroadcastAsUser(cameraStateChangeIntent, UserHandle.SYSTEM);
  }
}
