/*
 * Forwards camera open and close events as explicit broadcasts to the package named by
 * PIXEL_CAMERA_SERVICES_PACKAGE. Both callbacks go through sendBroadcast, which resolves the UID
 * of the app using the camera, builds an intent carrying the camera ID, package name and UID, and
 * sends it for the system user. If that UID cannot be found, no broadcast is sent.
 */
package com.google.pixel.camera.services.callback

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.UserHandle
import android.util.Log
import com.google.pixel.camera.services.PersistentApplication

/**
 * Implementation of [CameraCallback] to broadcast camera state change to Pixel Camera Services.
 *
 * @constructor Creates a [BroadcastCameraCallback] with given application context and an instance
 * of [PackageManager].
 *
 * @property context The Android application context.
 * @property packageManager An instance of [PackageManager].
 */
internal class BroadcastCameraCallback(
    private val context: Context, private val packageManager: PackageManager,
) : CameraCallback {
    override fun onCameraOpened(cameraId: String, packageName: String) {
        val action = ACTION_CAMERA_OPEN
        sendBroadcast(action, cameraId, packageName)
        Log.i(PersistentApplication.TAG, "Broadcast action '$action' for camera '$cameraId'.")
    }

    override fun onCameraClosed(cameraId: String, packageName: String) {
        val action = ACTION_CAMERA_CLOSED
        sendBroadcast(action, cameraId, packageName)
        Log.i(PersistentApplication.TAG, "Broadcast action '$action' for camera '$cameraId'.")
    }

    /**
     * The UID is resolved before the intent is built so that receivers get it as an extra; a
     * failed lookup ends the call with only a warning.
     */
    private fun sendBroadcast(action: String, cameraId: String, packageName: String) {
        val packageUid: Int
        try {
            // MATCH_ANY_USER and MATCH_UNINSTALLED_PACKAGES let the lookup succeed for an app that
            // is installed only in another user profile.
            packageUid = packageManager.getPackageUid(packageName,
                PackageManager.MATCH_ANY_USER or PackageManager.MATCH_UNINSTALLED_PACKAGES)
        } catch (ex: PackageManager.NameNotFoundException) {
            Log.w(PersistentApplication.TAG, "Cannot broadcast action '$action' for camera " +
                "'$cameraId' due to unknown package ID.")
            return
        }
        val intent = Intent(action).apply {
            putExtra(EXTRA_CAMERA_ID, cameraId)
            putExtra(EXTRA_PACKAGE_ID, packageName)
            putExtra(EXTRA_PACKAGE_UID, packageUid)
            // Setting the package makes the broadcast explicit, so only receivers inside that
            // package can get it.
            setPackage(PersistentApplication.PIXEL_CAMERA_SERVICES_PACKAGE)
        }
        Log.d(PersistentApplication.TAG, "Broadcasting action '$action' for camera '$cameraId'...")
        // Sending as UserHandle.SYSTEM delivers to the receiving package as it runs for the system
        // user, whichever user opened the camera.
        context.sendBroadcastAsUser(intent, UserHandle.SYSTEM)
    }

    /**
     * Receivers match on these keys: CAMERA_ID and PACKAGE_ID hold strings, and PACKAGE_UID holds
     * an Int.
     */
    companion object {
        const val ACTION_CAMERA_CLOSED =
            "com.google.pixel.camera.services.cameraidremapper.action.CAMERA_CLOSED"
        const val ACTION_CAMERA_OPEN =
            "com.google.pixel.camera.services.cameraidremapper.action.CAMERA_OPEN"
        const val EXTRA_CAMERA_ID =
            "com.google.pixel.camera.services.cameraidremapper.extra.CAMERA_ID"
        const val EXTRA_PACKAGE_ID =
            "com.google.pixel.camera.services.cameraidremapper.extra.PACKAGE_ID"
        const val EXTRA_PACKAGE_UID =
            "com.google.pixel.camera.services.cameraidremapper.extra.PACKAGE_UID"
    }
}
