/*
 * Serves ILyricConfigProvider binder calls: getConfig maps a camera ID to a package and version,
 * then asks the service's LyricConfigModel for that package's config; updateConfig hands new
 * configs to the same model.
 */
package com.google.pixel.camera.services

import com.google.pixel.camera.services.lyricconfigprovider.ILyricConfigProvider
import com.google.pixel.camera.services.lyricconfigprovider.LyricConfig

class LyricConfigBinder(private val service: LyricConfigProviderService) : ILyricConfigProvider.Stub() {
    override fun getInterfaceVersion(): Int {
        return 1
    }

    override fun getInterfaceHash(): String {
        return "561ec0ab6b3c2854f6a89db7a83e1968569076f0"
    }

    override fun getConfig(cameraId: String): ByteArray? {
        val appInfo = service.cameraPackageModel.getPackageForCameraId(cameraId)
        if (appInfo == null) {
            // A camera ID with no mapped package yields the empty array, not null.
            return LyricConfigModel.EMPTY_BYTE_ARRAY
        }
        return service.lyricConfigModel.getLyricConfigForPackage(
            appInfo.packageName,
            appInfo.versionCode
        )
    }

    override fun updateConfig(configs: MutableList<LyricConfig>?) {
        // A null list throws IllegalArgumentException before the model is touched.
        requireNotNull(configs)
        service.lyricConfigModel.updateLyricConfig(configs)
    }
}
