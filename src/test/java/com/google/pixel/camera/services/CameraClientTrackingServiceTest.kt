/*
 * Tests drive CameraClientTrackingService by raising camera events through CameraEvents. They then
 * read back two things: the broadcasts sent to the system user, and the SYSTEM_ALERT_WINDOW app-op
 * mode of the services package. Every test calls start first. It installs three client packages
 * and the services package, resets the op to MODE_DEFAULT, and only then creates the service, so
 * each test begins from a known mode.
 */
package com.google.pixel.camera.services

import android.Manifest
import android.app.AppOpsManager
import android.os.UserHandle
import com.google.pixel.camera.services.CameraEvents.close
import com.google.pixel.camera.services.CameraEvents.install
import com.google.pixel.camera.services.CameraEvents.open
import com.google.pixel.camera.services.PersistentApplication.Companion.PIXEL_CAMERA_SERVICES_PACKAGE
import com.google.pixel.camera.services.callback.BroadcastCameraCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraClientTrackingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val appOps = app.getSystemService(AppOpsManager::class.java)

    /**
     * sawRequested decides whether the services package lists SYSTEM_ALERT_WINDOW among its
     * requested permissions; only the last test passes false.
     */
    private fun start(sawRequested: Boolean = true) {
        install(APP, 10_050)
        install(OTHER_APP, 10_051)
        install(SYSTEM_PACKAGE, 1_000)
        val permissions =
            if (sawRequested) arrayOf(Manifest.permission.SYSTEM_ALERT_WINDOW) else emptyArray()
        // The services package gets SERVICES_UID, the same uid that setOverlayMode and overlayMode
        // address, so the helpers read and write this package's op.
        install(PIXEL_CAMERA_SERVICES_PACKAGE, SERVICES_UID, 1, *permissions)
        setOverlayMode(AppOpsManager.MODE_DEFAULT)
        Robolectric.buildService(CameraClientTrackingService::class.java).create()
    }

    private fun setOverlayMode(mode: Int) = appOps.setMode(
        AppOpsManager.OP_SYSTEM_ALERT_WINDOW, SERVICES_UID, PIXEL_CAMERA_SERVICES_PACKAGE, mode
    )

    private fun overlayMode() = appOps.unsafeCheckOpRawNoThrow(
        AppOpsManager.OP_SYSTEM_ALERT_WINDOW, SERVICES_UID, PIXEL_CAMERA_SERVICES_PACKAGE
    )

    /** The broadcasts sent, as "<action> <camera> <package>". */
    private fun broadcasts() = shadowOf(app).getBroadcastIntentsForUser(UserHandle.SYSTEM).map {
        // The map fails on the first broadcast not addressed to the services package. For one that
        // passes, an action ending in ".CAMERA_OPEN" with extras "0" and APP becomes "CAMERA_OPEN
        // 0 com.example.camera".
        assertEquals(PIXEL_CAMERA_SERVICES_PACKAGE, it.`package`)
        "${it.action!!.substringAfterLast('.')} " +
            "${it.getStringExtra(BroadcastCameraCallback.EXTRA_CAMERA_ID)} " +
            it.getStringExtra(BroadcastCameraCallback.EXTRA_PACKAGE_ID)
    }

    @Test
    fun appOpeningAndClosingACameraIsBroadcastAndTogglesTheOverlayAppOp() {
        start()

        open("0", APP)

        assertEquals(AppOpsManager.MODE_ALLOWED, overlayMode())
        // single() also checks that exactly one broadcast was sent after the open, before close
        // adds the second.
        val opened = shadowOf(app).getBroadcastIntentsForUser(UserHandle.SYSTEM).single()
        // The uid extra must equal 10_050, the uid install gave APP; a missing extra would read as
        // -1.
        assertEquals(10_050, opened.getIntExtra(BroadcastCameraCallback.EXTRA_PACKAGE_UID, -1))
        close("0")
        assertEquals(listOf("CAMERA_OPEN 0 $APP", "CAMERA_CLOSED 0 $APP"), broadcasts())
        assertEquals(AppOpsManager.MODE_DEFAULT, overlayMode())
    }

    @Test
    fun systemPackageTriggersNothing() {
        start()

        open("0", SYSTEM_PACKAGE)
        close("0")

        assertEquals(emptyList<String>(), broadcasts())
        assertEquals(AppOpsManager.MODE_DEFAULT, overlayMode())
    }

    @Test
    fun repeatedOpenBySamePackageIsBroadcastOnce() {
        start()

        open("0", APP)
        open("0", APP)

        assertEquals(listOf("CAMERA_OPEN 0 $APP"), broadcasts())
    }

    @Test
    fun packageTakingTheCameraOverReportsThePreviousAppClosedFirst() {
        start()

        open("1", APP)
        // The system package's open adds no broadcast, so the expected list goes straight from
        // APP's close to OTHER_APP's open.
        open("1", SYSTEM_PACKAGE)
        open("1", OTHER_APP)

        assertEquals(
            listOf("CAMERA_OPEN 1 $APP", "CAMERA_CLOSED 1 $APP", "CAMERA_OPEN 1 $OTHER_APP"),
            broadcasts(),
        )
    }

    @Test
    fun overlayModeSetElsewhereIsLeftAlone() {
        start()
        // MODE_IGNORED is set after start, as another party would set it; both the open and the
        // close must leave it unchanged.
        setOverlayMode(AppOpsManager.MODE_IGNORED)

        open("0", APP)
        assertEquals(AppOpsManager.MODE_IGNORED, overlayMode())
        close("0")
        assertEquals(AppOpsManager.MODE_IGNORED, overlayMode())
    }

    @Test
    fun overlayModeIsUntouchedWithoutTheRequestedPermission() {
        start(sawRequested = false)

        open("0", APP)

        assertEquals(AppOpsManager.MODE_DEFAULT, overlayMode())
    }

    private companion object {
        const val APP = "com.example.camera"
        const val OTHER_APP = "com.example.video"
        const val SYSTEM_PACKAGE = "com.android.systemui"
        /**
         * Distinct from the client uids 10_050, 10_051 and 1_000, so the op checks cannot hit a
         * client's op.
         */
        const val SERVICES_UID = 10_060
    }
}
