/*
 * Checks which services the application asks to start when it is created, and what they publish.
 * startRequestedServices takes each queued start intent in turn, then creates and starts the named
 * service under Robolectric. The tests vary the process uid and a system property, then compare
 * the list of started class names, in order, and the set of binder names recorded by
 * KeepingServiceManagerShadow.
 */
package com.google.pixel.camera.services

import android.app.Service
import android.os.UserHandle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowSystemProperties

/** Starts the app in its host, Robolectric, and each service it asks for, as Android would. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Robolectric runs the application's onCreate before each test, so start intents are already
     * queued. Tests that call onCreate again clear that queue first.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun systemUserStartsServicesThatPublishTheirBinders() {
        val started = startRequestedServices()
        println("Started services: $started")
        println("Published binders: ${KeepingServiceManagerShadow.addedNames().sorted()}")

        // The comparison is between lists, so the services must also be requested in the order of
        // ALL_SERVICES.
        assertEquals(ALL_SERVICES, started)
        // Four services start but only three names are published. The set comparison ignores the
        // order in which they were added.
        assertEquals(
            setOf(
                "com.google.pixel.camera.services.binder.IServiceBinder/default",
                "com.google.pixel.camera.services.cameraidremapper.ICameraIdRemapper/default",
                "com.google.pixel.camera.services.lyricconfigprovider.ILyricConfigProvider/default",
            ),
            KeepingServiceManagerShadow.addedNames(),
        )
    }

    @Test
    fun otherUserStartsNothing() {
        shadowOf(app).clearStartedServices()
        // User 10 with app id 10050 gives uid 1010050, a uid outside the system user. With it,
        // onCreate queues no service.
        ShadowProcess.setUid(UserHandle.getUid(10, 10_050))

        app.onCreate()

        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun debugPropertySetToFalseKeepsItsServiceStopped() {
        shadowOf(app).clearStartedServices()
        ShadowSystemProperties.override(
            "persist.vendor.camera.pbcs.debug.enable_service_binder", "false"
        )

        app.onCreate()

        // A "false" value leaves out only BinderService. The other three still start, in the same
        // order.
        assertEquals(ALL_SERVICES - BinderService::class.java.name, startRequestedServices())
    }

    @Suppress("UNCHECKED_CAST")
    private fun startRequestedServices(): List<String> =
        generateSequence { shadowOf(app).nextStartedService }.map { intent ->
            val name = intent.component!!.className
            Robolectric.buildService(Class.forName(name) as Class<Service>, intent)
                .create()
                .startCommand(0, 1)
            name
        }.toList()

    private companion object {
        val ALL_SERVICES = listOf(
            CameraClientTrackingService::class.java.name,
            BinderService::class.java.name,
            CameraIdRemapperService::class.java.name,
            LyricConfigProviderService::class.java.name,
        )
    }
}
