/*
 * Tracks which app package, and which version of it, currently holds each open camera. Once
 * subscribed, camera availability events arrive on the supplied executor. An open event adds an
 * entry for the camera and a close event removes it. Lookups read the same concurrent map from any
 * thread. Results are only current while subscribed, so subscribe and unsubscribe must bracket its
 * use.
 */
package com.google.pixel.camera.services

import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

/**
 * This class uses the cameraManager to subscribe to the camera update, and output the correct
 * packageId given the camera Id.
 */
class CameraPackageModel(
    private val cameraManager: CameraManager,
    private val packageManager: PackageManager,
    private val executor: Executor,
) : CameraManager.AvailabilityCallback() {

    private val cameraIdToPackageInfoMap = ConcurrentHashMap<String, CameraPackageInfo>()

    fun subscribeToCameraAvailabilityUpdates() {
        cameraManager.registerAvailabilityCallback(executor, this)
    }

    fun unsubscribeToCameraAvailabilityUpdates() {
        cameraManager.unregisterAvailabilityCallback(this)
    }

    fun getPackageForCameraId(cameraId: String): CameraPackageInfo? {
        return cameraIdToPackageInfoMap[cameraId]
    }

    override fun onCameraOpened(cameraId: String, packageName: String) {
        try {
            // These flags let the lookup match a package that is installed only for another user,
            // or one that was uninstalled with its data kept. If the package is still not found,
            // nothing is recorded for this camera id.
            val packageInfo =
                packageManager.getPackageInfo(
                    packageName,
                    PackageManager.MATCH_UNINSTALLED_PACKAGES or PackageManager.MATCH_ANY_USER,
                )
            val versionCode = packageInfo.longVersionCode
            Log.d(
                LyricConfigProviderService.TAG,
                "onCameraOpened: cameraId $cameraId used by packageId $packageName for " +
                "versionCode $versionCode",
            )
            cameraIdToPackageInfoMap[cameraId] = CameraPackageInfo(packageName, versionCode)
        } catch (exception: PackageManager.NameNotFoundException) {
            Log.d(LyricConfigProviderService.TAG, "Package $packageName not found in PackageManager", exception)
        }
    }

    override fun onCameraClosed(cameraId: String) {
        Log.d(LyricConfigProviderService.TAG, "onCameraClosed: cameraID: $cameraId")
        // Removing the entry on close means a lookup for a camera that nobody holds returns null.
        cameraIdToPackageInfoMap.remove(cameraId)
    }
}
