// Stand-in for the device's camera service (cameraserver), a host that is not rebuilt here:
// registered as "media.camera", it lets CameraManager connect and keeps the session parameters
// injected into each camera.
package cameraserver

import android.hardware.CameraStatus
import android.hardware.ICameraService
import android.hardware.ICameraServiceListener
import android.hardware.camera2.impl.CameraMetadataNative
import android.hardware.camera2.utils.ConcurrentCameraIdCombination
import android.os.Binder
import android.os.IBinder
import java.util.concurrent.ConcurrentHashMap

class StandInCameraService : ICameraService.Default() {
    /** The session parameters last injected, by camera id. */
    val injectedSessionParams = ConcurrentHashMap<String, CameraMetadataNative>()

    private val binder = Binder().apply {
        attachInterface(this@StandInCameraService, "android.hardware.ICameraService")
    }

    override fun asBinder(): IBinder = binder

    override fun addListener(listener: ICameraServiceListener?): Array<CameraStatus> = emptyArray()

    override fun getConcurrentCameraIds(): Array<ConcurrentCameraIdCombination> = emptyArray()

    override fun injectSessionParams(cameraId: String, sessionParams: CameraMetadataNative) {
        injectedSessionParams[cameraId] = sessionParams
    }
}
