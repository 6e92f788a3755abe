/*
 * Serves the ICameraIdRemapper binder for CameraIdRemapperService. Legacy remapping always throws
 * UnsupportedOperationException. Session-parameter injection turns marshalled camera metadata
 * bytes into a CaptureRequest for the given camera and passes it to the service's CameraManager.
 */
package com.google.pixel.camera.services

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CaptureRequest
import android.os.RemoteException
import android.util.Log
import com.google.pixel.camera.services.cameraidremapper.CameraIdRemapping
import com.google.pixel.camera.services.cameraidremapper.ICameraIdRemapper

/**
 * CameraIdRemapperBinder implements the ICameraIdRemapper AIDL definition.
 */
class CameraIdRemapperBinder(
    private val service: CameraIdRemapperService
) : ICameraIdRemapper.Stub() {

    override fun remapCameraIds(remapping: CameraIdRemapping) {
        throw UnsupportedOperationException(
            "Legacy Camera Id Remapping is unsupported"
        )
    }

    @Throws(RemoteException::class)
    override fun injectSessionParams(cameraId: String, sessionParams: ByteArray) {
        try {
            // The request is built directly from the unmarshalled metadata for cameraId rather
            // than from a capture template.
            val captureRequest = CaptureRequest.Builder(
                CameraIdRemapperService.unmarshallCameraMetadata(sessionParams),
                false,
                -1,
                cameraId,
                null
            ).build()
            service.cameraManager.injectSessionParams(cameraId, captureRequest)
        } catch (e: CameraAccessException) {
            Log.e("CameraIdRemapperService", "Error injecting session params", e)
            // A CameraAccessException reaches the caller as a RemoteException, the exception this
            // method declares.
            throw RemoteException(e)
        }
    }

    /**
     * Constants corresponding to the ICameraIdRemapper interface.
     */
    override fun getInterfaceVersion() = 3
    override fun getInterfaceHash() = "7ce5981c709e27c6097d8483c284d83487658503"
}
