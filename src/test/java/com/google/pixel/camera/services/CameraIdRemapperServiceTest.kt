/*
 * Tests CameraIdRemapperService through its published binder using transact. Code 2 passes a
 * camera id and parcelled CameraMetadataNative on to the camera service registered as
 * "media.camera". Code 1 fails with UnsupportedOperationException.
 */
package com.google.pixel.camera.services

import android.hardware.camera2.impl.CameraMetadataNative
import android.os.Parcel
import android.os.RemoteException
import android.os.ServiceManager
import cameraserver.StandInCameraService
import com.google.pixel.camera.services.cameraidremapper.CameraIdRemapping
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraIdRemapperServiceTest {

    /**
     * Empty metadata is marshalled into a byte array, and the transaction carries those bytes; the
     * parcel is recycled once the bytes are copied out.
     */
    private fun injectSessionParams(cameraId: String) {
        val parcel = Parcel.obtain()
        CameraMetadataNative().writeToParcel(parcel, 0)
        val bytes = parcel.marshall()
        parcel.recycle()
        transact(NAME, 2, { writeString(cameraId); writeByteArray(bytes) }) {}
    }

    /** Without a camera service first, as CameraManager keeps the one it has connected to. */
    @Test
    fun sessionParamsReachTheCameraServiceAndFailWithoutOne() {
        Robolectric.buildService(CameraIdRemapperService::class.java).create()
        // No "media.camera" binder exists yet, so this first call must fail with RemoteException.
        assertThrows(RemoteException::class.java) { injectSessionParams("0") }
        val cameraService = StandInCameraService()
        ServiceManager.addService("media.camera", cameraService.asBinder())

        injectSessionParams("0")

        // After registration, the same service's next call reaches the camera service, which
        // records camera id "0".
        assertEquals(setOf("0"), cameraService.injectedSessionParams.keys)
    }

    @Test
    fun remapCameraIdsIsUnsupported() {
        Robolectric.buildService(CameraIdRemapperService::class.java).create()

        assertThrows(UnsupportedOperationException::class.java) {
            transact(NAME, 1, { writeTypedObject(CameraIdRemapping(), 0) }) {}
        }
    }

    private companion object {
        const val NAME =
            "com.google.pixel.camera.services.cameraidremapper.ICameraIdRemapper/default"
    }
}
