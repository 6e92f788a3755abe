/*
 * Fakes camera events for tests. open and close call each AvailabilityCallback registered with
 * Robolectric's ShadowCameraManager, and install adds a package with a uid, version code and
 * requested permissions to the shadow PackageManager. Events reach only callbacks already
 * registered by the code under test.
 */
package com.google.pixel.camera.services

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.hardware.camera2.CameraManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraManager

/** Plays the camera service: reports opens and closes to every registered AvailabilityCallback. */
object CameraEvents {
    /**
     * Reads the static registeredCallbacks field by reflection, hence get(null), and copies it
     * into a list before any callback runs.
     */
    @Suppress("UNCHECKED_CAST")
    private fun callbacks(): List<CameraManager.AvailabilityCallback> =
        ShadowCameraManager::class.java.getDeclaredField("registeredCallbacks")
            .apply { isAccessible = true }
            .get(null)
            .let { (it as Set<CameraManager.AvailabilityCallback>).toList() }

    fun open(cameraId: String, packageName: String) =
        callbacks().forEach { it.onCameraOpened(cameraId, packageName) }

    fun close(cameraId: String) = callbacks().forEach { it.onCameraClosed(cameraId) }

    fun install(
        packageName: String,
        uid: Int,
        versionCode: Long = 1,
        vararg permissions: String,
    ) {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(
            PackageInfo().apply {
                this.packageName = packageName
                longVersionCode = versionCode
                requestedPermissions = arrayOf(*permissions)
                applicationInfo = ApplicationInfo().apply {
                    this.packageName = packageName
                    this.uid = uid
                }
            }
        )
    }
}
