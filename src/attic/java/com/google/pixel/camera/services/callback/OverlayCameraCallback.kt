/*
 * Moves the SYSTEM_ALERT_WINDOW app-op of the package named by PIXEL_CAMERA_SERVICES_PACKAGE to
 * allowed whenever a camera is opened, but only while it is still in its default mode.
 * onCameraOpened delegates to compareAndSetMode, which looks up the package's info and UID,
 * confirms the permission is declared, and then reads and writes the mode under a lock. Every
 * failure is logged as a warning and never thrown, so the camera event is not interrupted.
 */
package com.google.pixel.camera.services.callback

import android.Manifest
import android.app.AppOpsManager
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import com.google.pixel.camera.services.PersistentApplication

/**
 * Implementation of [CameraCallback] to manage PCS' SYSTEM_ALERT_WINDOW app-op.
 *
 * When any camera is opened, this callback sets the SYSTEM_ALERT_WINDOW app-op of PCS to allowed,
 * provided it is still in its default mode.
 *
 * @constructor Creates a [OverlayCameraCallback] with given instances of [AppOpsManager] and
 * [PackageManager].
 *
 * @property appOpsManager An instance of [AppOpsManager].
 * @property packageManager An instance of [PackageManager].
 */
internal class OverlayCameraCallback(
    private val appOpsManager: AppOpsManager, private val packageManager: PackageManager,
) : CameraCallback {
    /**
     * Makes the read, compare and write of the app-op mode one step within this instance, so two
     * opens racing cannot both see the default mode and interleave their writes.
     */
    private val sawAppOpLock: Any = Any()

    override fun onCameraOpened(cameraId: String, packageName: String) {
        // A mode that is neither default nor allowed, such as one set by the user, is left
        // untouched and only produces this warning.
        if (!compareAndSetMode(AppOpsManager.MODE_DEFAULT, AppOpsManager.MODE_ALLOWED)) {
            val modeName = AppOpsManager.MODE_ALLOWED.toModeName()
            Log.w(PersistentApplication.TAG, "PCS SAW app-op mode cannot be set to '$modeName'!")
        }
    }

    /**
     * Returns true when the mode already equals updated or was expect and has now been written.
     * Returns false when the package, its SAW permission declaration or its UID is missing, or
     * when the mode holds any other value.
     */
    private fun compareAndSetMode(expect: Int, updated: Int): Boolean {
        val packageName = PersistentApplication.PIXEL_CAMERA_SERVICES_PACKAGE
        val packageInfo: PackageInfo
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
        } catch (ex: PackageManager.NameNotFoundException) {
            Log.w(PersistentApplication.TAG, "PCS package cannot be found!", ex)
            return false
        }

        // requestedPermissions can be null for a package that requests nothing; using an empty
        // array makes that case fail the check below instead of throwing.
        val requestedPermissions = packageInfo.requestedPermissions ?: emptyArray()
        if (!requestedPermissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            Log.w(PersistentApplication.TAG, "PCS does not declare SAW permission!")
            return false
        }

        val packageUid: Int
        try {
            // These flags let the UID resolve for a package installed only under another user or
            // not installed for the current one.
            packageUid = packageManager.getPackageUid(packageName,
                PackageManager.MATCH_ANY_USER or PackageManager.MATCH_UNINSTALLED_PACKAGES)
        } catch (ex: PackageManager.NameNotFoundException) {
            Log.w(PersistentApplication.TAG, "PCS package UID cannot be found!", ex)
            return false
        }

        synchronized(sawAppOpLock) {
            // The raw check reports the stored mode without throwing, so MODE_DEFAULT is seen as
            // it is and can be compared with expect.
            val currentMode = appOpsManager.unsafeCheckOpRawNoThrow(
                AppOpsManager.OP_SYSTEM_ALERT_WINDOW, packageUid, packageName
            )
            // Treating an already allowed mode as success makes every later camera open a no-op.
            if (currentMode == updated) {
                return true
            }
            if (currentMode != expect) {
                val currentModeName = currentMode.toModeName()
                val expectModeName = expect.toModeName()
                val prompt = "PCS SAW app-op mode set to '$currentModeName'"
                val expectation = "'$expectModeName' was expected"
                Log.w(PersistentApplication.TAG, "$prompt, but $expectation!")
                return false
            }
            appOpsManager.setMode(AppOpsManager.OP_SYSTEM_ALERT_WINDOW, packageUid,
                packageName, updated  /* mode */)
            return true
        }
    }

    companion object {
        private fun Int.toModeName(): String {
            return AppOpsManager.modeToName(this)
        }
    }
}
