/*
 * Starts the package's background services when the application is created, but only in the system
 * user's process; in any other user it logs an error and starts nothing. The tracking service
 * always starts. The binder, camera id remapper and Lyric config provider services each start only
 * when DebugProperties.isPropertySet returns true for that service's persistent property. The
 * companion holds the log tag and the target package name that other classes share.
 */
package com.google.pixel.camera.services

import android.app.Application
import android.content.Intent
import android.os.Process
import android.os.UserHandle
import android.util.Log

/**
 * Application that starts the background camera services for the system user.
 */
class PersistentApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "PersistentBackgroundCameraServices::onCreate()")

        // Each user gets its own application process, and only the system user's process may start
        // the services.
        if (Process.myUserHandle() != UserHandle.SYSTEM) {
            Log.e(TAG, "Application onCreate() called for non-system user")
            return
        }

        startServices()
    }

    private fun startServices() {
        startService(Intent(this, CameraClientTrackingService::class.java))
        // Inside with(DebugProperties), a plain this means DebugProperties, so each Intent must
        // name this@PersistentApplication as its Context.
        with (DebugProperties) {
            if (isPropertySet(
                    "persist.vendor.camera.pbcs.debug.enable_service_binder",
                    true
                )
            ) {
                startService(Intent(this@PersistentApplication, BinderService::class.java))
            }
            if (isPropertySet(
                    "persist.vendor.camera.pbcs.debug.enable_camera_id_remapper",
                    true
                )
            ) {
                startService(Intent(this@PersistentApplication, CameraIdRemapperService::class.java))
            }
            if (isPropertySet(
                    "persist.vendor.camera.pbcs.debug.enable_lyric_config_provider",
                    true
                )
            ) {
                startService(Intent(this@PersistentApplication, LyricConfigProviderService::class.java))
            }
        }
    }

    companion object {

        const val TAG = "PersistentBackgroundCameraServices"
        /**
         * Package whose services BinderService binds by class name.
         */
        const val PIXEL_CAMERA_SERVICES_PACKAGE = "com.google.android.apps.camera.services"
    }
}
