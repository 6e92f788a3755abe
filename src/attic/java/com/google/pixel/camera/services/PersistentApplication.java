/*
 * Starts the camera background services when the process runs as the system user.
 * CameraClientTrackingService is started unconditionally; the binder, camera ID remapper and Lyric
 * config provider services each start only when their debug property check, given a default of
 * true, passes.
 */
package com.google.pixel.camera.services;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;
import android.util.Log;

public class PersistentApplication extends Application {

    private static final String TAG = "PersistentCameraBackgroundServices";

    @Override
    public void onCreate() {
        Log.d(TAG, "PersistentCameraBackgroundServices::onCreate()");

        // For any other user this returns early, so none of the services are started in that
        // process.
        if (!Process.myUserHandle().equals(UserHandle.SYSTEM)) {
            Log.e(TAG, "Application onCreate() called for non-system user");
            return;
        }

        startServices();
    }

    private void startServices() {
        startService(new Intent(this, CameraClientTrackingService.class));
        // Each optional service has its own property, so one can be switched off without touching
        // the others.
        if (DebugProperties.isPropertySet(
                "persist.vendor.camera.pbcs.debug.enable_service_binder", /*def=*/ true)) {
            startService(new Intent(this, BinderService.class));
        }
        if (DebugProperties.isPropertySet(
                "persist.vendor.camera.pbcs.debug.enable_camera_id_remapper", /*def=*/ true)) {
            startService(new Intent(this, CameraIdRemapperService.class));
        }
        if (DebugProperties.isPropertySet(
                "persist.vendor.camera.pbcs.debug.enable_lyric_config_provider", /*def=*/ true)) {
            startService(new Intent(this, LyricConfigProviderService.class));
        }
    }
}
