/*
 * Drives LyricConfigProviderService through transact. Code 2 replaces the stored configs with a
 * typed list of LyricConfig, and code 1 returns the serialized config for the app holding a camera
 * id, or an empty array. The @Before creates a fresh service for each test, and the first test
 * also checks the SERVICE_STARTED broadcast it sends to the services package.
 */
package com.google.pixel.camera.services

import android.os.UserHandle
import com.google.pixel.camera.services.CameraEvents.install
import com.google.pixel.camera.services.CameraEvents.open
import com.google.pixel.camera.services.lyricconfigprovider.LyricConfig
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LyricConfigProviderServiceTest {

    @Before
    fun createService() {
        Robolectric.buildService(LyricConfigProviderService::class.java).create()
    }

    private fun config(packageName: String?, minVersionCode: Long, bytes: ByteArray?) =
        LyricConfig().apply {
            this.packageName = packageName
            this.minVersionCode = minVersionCode
            serializedConfig = bytes
        }

    private fun updateConfig(vararg configs: LyricConfig) =
        transact(NAME, 2, { writeTypedList(configs.toList()) }) {}

    private fun getConfig(cameraId: String) =
        transact(NAME, 1, { writeString(cameraId) }) { createByteArray() }

    @Test
    fun returnsTheConfigOfTheAppHoldingTheCamera() {
        val started = shadowOf(RuntimeEnvironment.getApplication())
            .getBroadcastIntentsForUser(UserHandle.SYSTEM).single()
        assertEquals(
            "com.google.pixel.camera.services.lyricconfigprovider.action.SERVICE_STARTED",
            started.action,
        )
        assertEquals(PersistentApplication.PIXEL_CAMERA_SERVICES_PACKAGE, started.`package`)
        // With APP at version 150, the minVersionCode 100 config applies and the 200 one does not,
        // so opening camera "1" must yield V100.
        updateConfig(config(APP, 100, V100), config(APP, 200, V200))
        install(APP, 10_050, versionCode = 150)

        open("1", APP)

        assertArrayEquals(V100, getConfig("1"))
    }

    @Test
    fun cameraNobodyHoldsAndTooOldAnAppGetAnEmptyConfig() {
        updateConfig(config(APP, 100, V100))
        install(APP, 10_050, versionCode = 50)

        // Before any open, nobody holds camera "1", so the result is empty. After APP opens it,
        // version 50 is still below minVersionCode 100, so it stays empty.
        assertArrayEquals(ByteArray(0), getConfig("1"))
        open("1", APP)
        assertArrayEquals(ByteArray(0), getConfig("1"))
    }

    @Test
    fun configWithANullFieldIsRefused() {
        assertThrows(IllegalArgumentException::class.java) {
            updateConfig(config(null, 100, V100))
        }
        assertThrows(IllegalArgumentException::class.java) { updateConfig(config(APP, 100, null)) }
    }

    @Test
    fun secondUpdateReplacesTheFirst() {
        install(APP, 10_050, versionCode = 150)
        open("1", APP)
        updateConfig(config(APP, 100, V100))

        // The second update leaves only the 200 config, which APP at version 150 does not meet; an
        // empty result shows the update did not merge with the first.
        updateConfig(config(APP, 200, V200))

        assertArrayEquals(ByteArray(0), getConfig("1"))
    }

    private companion object {
        const val NAME =
            "com.google.pixel.camera.services.lyricconfigprovider.ILyricConfigProvider/default"
        const val APP = "com.example.camera"
        val V100 = byteArrayOf(1, 0, 0)
        val V200 = byteArrayOf(2, 0, 0)
    }
}
