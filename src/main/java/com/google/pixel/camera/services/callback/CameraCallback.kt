package com.google.pixel.camera.services.callback

/**
 * Listener for camera open and close events, each keyed by camera id.
 */
interface CameraCallback {
    fun onCameraOpened(cameraId: String, state: String)

    fun onCameraClosed(cameraId: String, state: String)
}
