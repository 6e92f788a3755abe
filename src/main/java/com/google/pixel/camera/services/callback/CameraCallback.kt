/*
 * Contract whose two methods each receive a camera ID and package name, for opened and closed
 * events.
 */
package com.google.pixel.camera.services.callback

interface CameraCallback {
    fun onCameraOpened(cameraId: String, packageName: String)

    fun onCameraClosed(cameraId: String, packageName: String)
}
