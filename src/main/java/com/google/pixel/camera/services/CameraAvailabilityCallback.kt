package com.google.pixel.camera.services

import android.hardware.camera2.CameraManager
import android.util.Log

/**
 * Records which package holds each camera and forwards open and close events of app packages to
 * the service's camera callbacks: in order on open, in reverse order on close.
 */
class CameraAvailabilityCallback(
    private val service: CameraClientTrackingService
) : CameraManager.AvailabilityCallback() {

    override fun onCameraOpened(cameraId: String, packageName: String) {
        val previousPackageName = service.openingPackages.put(cameraId, packageName)
        // A repeated open by the recorded package does not fire the callbacks twice.
        if (previousPackageName == packageName) {
            return
        }
        // A camera still held by another package is reported closed for that package first.
        if (previousPackageName != null &&
            service.shouldTriggerCameraCallbackFor(previousPackageName)
        ) {
            onCameraClosed(cameraId, previousPackageName)
        }
        if (service.shouldTriggerCameraCallbackFor(packageName)) {
            service.cameraCallbacks.forEach { it.onCameraOpened(cameraId, packageName) }
        }
    }

    override fun onCameraClosed(cameraId: String) {
        val previousPackageName = service.openingPackages.remove(cameraId)
        if (previousPackageName == null) {
            Log.w(PersistentApplication.TAG, "No package recorded as opener of camera '$cameraId'")
            return
        }
        if (service.shouldTriggerCameraCallbackFor(previousPackageName)) {
            onCameraClosed(cameraId, previousPackageName)
        }
    }

    private fun onCameraClosed(cameraId: String, packageName: String) {
        service.cameraCallbacks.asReversed().forEach { it.onCameraClosed(cameraId, packageName) }
    }
}
