/*
 * Checks what the application does when it receives BOOT_COMPLETED. Start intents queued at
 * application startup are cleared first, so only intents that follow the broadcast are inspected.
 * Under the system user, the broadcast starts the maintenance task service with its
 * scheduler-initialization action. Under another user, it starts nothing.
 */
package com.google.pixel.camera.services

import android.content.Intent
import android.os.Looper
import android.os.UserHandle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class BootCompletedReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun forgetServicesStartedByTheApp() = shadowOf(app).clearStartedServices()

    private fun sendBootCompleted() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Broadcasts are delivered on the main looper. Idling it runs the receiver before the test
        // checks for started services.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun bootCompletedStartsTheMaintenanceTaskServiceToInitializeItsScheduler() {
        sendBootCompleted()

        val started = shadowOf(app).nextStartedService
        assertEquals(LyricMaintenanceTaskProviderService::class.java.name, started.component!!.className)
        // Both the service class and the intent action are checked, so a start without the
        // initialization action would fail.
        assertEquals(LyricMaintenanceTaskProviderService.ACTION_INITIALIZE_SCHEDULER, started.action)
    }

    @Test
    fun otherUsersIgnoreBootCompleted() {
        // This uid belongs to user 10, not the system user, so the broadcast must not start any
        // service.
        ShadowProcess.setUid(UserHandle.getUid(10, 10_050))

        sendBootCompleted()

        assertNull(shadowOf(app).nextStartedService)
    }
}
