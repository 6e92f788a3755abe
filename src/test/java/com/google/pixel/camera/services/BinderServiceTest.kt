/*
 * Tests the binder published under NAME. Transaction code 1 sends a component class name and a
 * client binder, and code 2 sends a client binder to unbind. The shadow application makes
 * bindService for the component connect to a plain Binder and records bound and unbound
 * connections. Clients get callbacks as IServiceConnection transactions, which the tests read back
 * as event strings.
 */
package com.google.pixel.camera.services

import android.content.ComponentName
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import com.google.pixel.camera.services.binder.IServiceConnection
import com.google.pixel.camera.services.binder.`IServiceConnection$Stub`
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BinderServiceTest {
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * The component sits in the camera services package. bind sends only its class name.
     */
    private val component = ComponentName(
        PersistentApplication.PIXEL_CAMERA_SERVICES_PACKAGE, "com.example.CameraHelperService"
    )

    /** The client's IServiceConnection: records each call as "<method>:<class name>". */
    private class Client : Binder() {
        val events = LinkedBlockingQueue<String>()

        // The transaction code picks the method name from the list, starting at 1. For example,
        // code 3 with the string "X" records "connected:X". enforceInterface rejects data without
        // the IServiceConnection token.
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.enforceInterface(IServiceConnection.DESCRIPTOR)
            val method = listOf("bindingDied", "nullBinding", "connected", "disconnected")
            events.add("${method[code - 1]}:${data.readString()}")
            return true
        }

        fun nextEvent(): String? {
            // The main looper is idled first so that posted connection callbacks run. The poll
            // then waits at most 5 seconds.
            shadowOf(Looper.getMainLooper()).idle()
            return events.poll(5, TimeUnit.SECONDS)
        }
    }

    @Before
    fun createService() {
        Robolectric.buildService(BinderService::class.java).create()
        // Binding to the component now connects to a plain Binder instead of failing.
        app.setComponentNameAndServiceForBindService(component, Binder())
    }

    private fun bind(client: IBinder) = transact(NAME, 1, {
        writeString(component.className)
        writeStrongBinder(client)
    }) {}

    private fun unbind(client: IBinder) = transact(NAME, 2, { writeStrongBinder(client) }) {}

    @Test
    fun clientBindsAndUnbindsAServiceOfTheCameraServicesPackage() {
        val client = Client()

        bind(client)

        assertEquals("connected:${component.className}", client.nextEvent())
        // single() also asserts that exactly one connection was bound.
        val connection = app.boundServiceConnections.single()
        unbind(client)
        assertEquals(listOf(connection), app.unboundServiceConnections)
    }

    @Test
    fun clientBuiltOnTheAidlStubReceivesCallsInProcessAndFromAnotherProcess() {
        val events = LinkedBlockingQueue<String>()
        val client = object : `IServiceConnection$Stub`() {
            override fun asBinder() = this
            override fun onBindingDied(name: String) = Unit
            override fun onNullBinding(name: String) = Unit
            override fun onServiceConnected(name: String, binder: IBinder) { events.add(name) }
            override fun onServiceDisconnected(name: String) { events.add("gone:$name") }
        }

        bind(client)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(component.className, events.poll(5, TimeUnit.SECONDS))
        val data = Parcel.obtain()
        data.writeInterfaceToken(IServiceConnection.DESCRIPTOR)
        data.writeString("Remote")
        // Code 4 is onServiceDisconnected, the same code the Client class maps to "disconnected".
        // The local Binder handles the call during transact, so the following poll does not need
        // to wait.
        assertTrue(client.transact(4, data, null, IBinder.FLAG_ONEWAY))
        assertEquals("gone:Remote", events.poll())
    }

    @Test
    fun secondBindFromTheSameClientUnbindsTheFirst() {
        val client = Client()
        bind(client)
        val first = app.boundServiceConnections.single()

        bind(client)

        // Binding a second time with the same client unbinds its first connection and binds a new
        // one.
        assertEquals(listOf(first), app.unboundServiceConnections)
        assertNotEquals(first, app.boundServiceConnections.single())
    }

    @Test
    fun refusedBindThrowsToTheCallerAndLeavesNothingBound() {
        // A component marked unbindable makes the bind fail, and the failure reaches the caller as
        // IllegalStateException.
        app.declareComponentUnbindable(component)
        val client = Client()

        assertThrows(IllegalStateException::class.java) { bind(client) }

        assertTrue(app.boundServiceConnections.isEmpty())
        val unbound = app.unboundServiceConnections.toList()
        // Unbinding after a refused bind adds nothing to the unbound list, because nothing was
        // bound for this client.
        unbind(client)
        assertEquals(unbound, app.unboundServiceConnections)
    }

    @Test
    fun unbindingAnUnknownClientChangesNothing() {
        bind(Client())

        // A client that never bound is ignored: the first client's connection stays and nothing is
        // unbound.
        unbind(Client())

        assertEquals(1, app.boundServiceConnections.size)
        assertTrue(app.unboundServiceConnections.isEmpty())
    }

    private companion object {
        /**
         * The same name appears among the binders expected by AppStartTest.
         */
        const val NAME = "com.google.pixel.camera.services.binder.IServiceBinder/default"
    }
}
