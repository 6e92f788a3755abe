/*
 * Publishes an ICameraIdRemapper binder under a fixed name in the system service registry so
 * callers can push session parameters into a camera. A caller sends the parameters as a
 * parcel-marshalled byte array. The companion helper turns that array back into native camera
 * metadata, which is wrapped in a capture request and handed to CameraManager for the given camera
 * id. The CameraManager field is assigned in onCreate before the binder is published, and every
 * injection goes through it. Every request to remap camera ids is rejected.
 */
package com.google.pixel.camera.services

import android.app.Service
import android.content.Intent
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraMetadataNative
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import android.os.ServiceManager
import android.util.Log
import com.google.pixel.camera.services.cameraidremapper.CameraIdRemapping
import com.google.pixel.camera.services.cameraidremapper.ICameraIdRemapper

/**
 * Service that exposes the ICameraIdRemapper binder interface.
 *
 * Legacy camera id remapping is unsupported. Session parameters can be injected into a camera
 * through [CameraManager].
 */
class CameraIdRemapperService : Service() {

    internal lateinit var cameraManager: CameraManager

    private val cameraIdRemapperBinder =
        object : ICameraIdRemapper.Stub() {
            override fun remapCameraIds(remapping: CameraIdRemapping) {
                // Thrown on every call, and none of the remapping data is read.
                throw UnsupportedOperationException("Legacy Camera Id Remapping is unsupported")
            }

            override fun injectSessionParams(cameraId: String, sessionParamsAsArray: ByteArray) {
                // Only CameraAccessException is caught here and rethrown to the caller as a
                // RemoteException. An error raised while parsing the bytes propagates unchanged.
                try {
                    val sessionParams = unmarshallCameraMetadata(sessionParamsAsArray)

                    val captureRequestBuilder =
                        CaptureRequest.Builder(sessionParams, false, -1, cameraId, null)

                    cameraManager.injectSessionParams(cameraId, captureRequestBuilder.build())
                } catch (e: CameraAccessException) {
                    Log.e("CameraIdRemapperService", "Error injecting session params", e)
                    throw RemoteException(e)
                }
            }

            override fun getInterfaceHash(): String {
                // This fixed hash and the version below are returned as constants, not computed,
                // and identify the interface revision this stub implements.
                return "7ce5981c709e27c6097d8483c284d83487658503"
            }

            override fun getInterfaceVersion(): Int {
                return 3
            }
        }

    override fun onCreate() {
        super.onCreate()
        Log.d("CameraIdRemapperService", "CameraIdRemapperService::onCreate()")
        cameraManager = getSystemService(CameraManager::class.java)
        try {
            ServiceManager.addService(
                "com.google.pixel.camera.services.cameraidremapper.ICameraIdRemapper/default",
                cameraIdRemapperBinder,
            )
        } catch (e: SecurityException) {
            Log.e(
                "CameraIdRemapperService",
                "Cannot add com.google.pixel.camera.services.cameraidremapper.ICameraIdRemapper/default",
                e,
            )
            // Without registration no caller can reach the binder, so the service stops itself.
            stopSelf()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("CameraIdRemapperService", "CameraIdRemapperService::onStartCommand()")
        return Service.START_STICKY
    }

    /**
     * Clients do not bind through an intent. They reach the binder through the name registered in
     * onCreate.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        internal fun unmarshallCameraMetadata(sessionParamsAsArray: ByteArray): CameraMetadataNative {
            val parcel = Parcel.obtain()
            parcel.unmarshall(sessionParamsAsArray, 0, sessionParamsAsArray.size)
            // unmarshall leaves the read position at the end of the data, so rewinding to zero
            // lets the metadata be read from the first byte.
            parcel.setDataPosition(0)
            return try {
                CameraMetadataNative.CREATOR.createFromParcel(parcel)
            } finally {
                // Returns the parcel to its pool even when parsing throws.
                parcel.recycle()
            }
        }
    }
}
