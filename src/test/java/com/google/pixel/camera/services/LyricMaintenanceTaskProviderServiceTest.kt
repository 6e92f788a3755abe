/*
 * Drives LyricMaintenanceTaskProviderService through binder codes: 1 registers a callback with a
 * LyricMaintenanceTaskInfo, 2 unregisters one, 3 unregisters all, and 4 lists the tasks. The tests
 * count how often each callback runs as the main looper's clock advances, since scheduled runs
 * happen on that looper. Each test starts a service with ACTION_INITIALIZE_SCHEDULER and clears
 * all tasks. Every service created is destroyed afterwards.
 */
package com.google.pixel.camera.services

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import android.os.PowerManager
import android.os.UserManager
import androidx.work.WorkManager
import com.google.pixel.camera.services.lyricmaintenancetaskprovider.ILyricMaintenanceTaskCallback
import com.google.pixel.camera.services.lyricmaintenancetaskprovider.`ILyricMaintenanceTaskCallback$Stub`
import com.google.pixel.camera.services.lyricmaintenancetaskprovider.LyricMaintenanceTaskInfo
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class LyricMaintenanceTaskProviderServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val mainLooper = shadowOf(Looper.getMainLooper())
    private val services = mutableListOf<ServiceController<LyricMaintenanceTaskProviderService>>()

    /** The client's ILyricMaintenanceTaskCallback: counts its runs, and throws if told to. */
    private class Callback(private val throws: Boolean = false) : Binder() {
        val runs = AtomicInteger()

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            runs.incrementAndGet()
            if (throws) throw IllegalStateException("task failed")
            return true
        }
    }

    @Before
    fun startService() {
        createAndStart()
        // Code 3 (unregister all) makes each test start with no tasks; its boolean reply is read
        // and dropped.
        transact(NAME, 3, {}) { readBoolean() }
    }

    @After
    fun destroyServices() = services.forEach { it.destroy() }

    private fun createAndStart() {
        val intent = Intent(app, LyricMaintenanceTaskProviderService::class.java)
            .setAction(LyricMaintenanceTaskProviderService.ACTION_INITIALIZE_SCHEDULER)
        // Each start gets the next start id, taken before the new controller is added: 1 for the
        // first service, 2 for the second.
        services += Robolectric.buildService(LyricMaintenanceTaskProviderService::class.java, intent)
            .create()
            .startCommand(0, services.size + 1)
    }

    private fun register(callback: IBinder, mode: Int) = transact(NAME, 1, {
        writeTypedObject(LyricMaintenanceTaskInfo().apply {
            this.mode = mode
            description = "mode $mode task"
        }, 0)
        writeStrongBinder(callback)
    }) { readBoolean() }

    private fun unregister(callback: Callback) =
        transact(NAME, 2, { writeStrongBinder(callback) }) { readBoolean() }

    /**
     * Runs the main looper until the last registered task has had its first run, by when every
     * earlier task has been scheduled too.
     */
    private fun awaitFirstRun(runs: AtomicInteger) {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, because the first run may
        // not be queued on the main looper yet when idle returns.
        repeat(500) {
            mainLooper.idle()
            if (runs.get() > 0) return
            Thread.sleep(10)
        }
        fail("The task did not run")
    }

    /**
     * idleFor advances the looper clock and runs everything due on the way, so a once-daily task
     * runs once per day passed.
     */
    private fun passDays(days: Long) = mainLooper.idleFor(Duration.ofDays(days))

    @Test
    fun registeredTaskRunsDailyUntilUnregistered() {
        val callback = Callback()

        assertTrue(register(callback, 1))

        val tasks = transact(NAME, 4, {}) {
            createTypedArrayList(LyricMaintenanceTaskInfo.CREATOR)!!
        }
        assertEquals(listOf(1 to "mode 1 task"), tasks.map { it.mode to it.description })
        awaitFirstRun(callback.runs)
        assertEquals(1, callback.runs.get())
        passDays(1)
        // The first run came at registration and one day adds the second. After unregistering, two
        // more days must add none.
        assertEquals(2, callback.runs.get())
        assertTrue(unregister(callback))
        passDays(2)
        assertEquals(2, callback.runs.get())
    }

    @Test
    fun callbackBuiltOnTheAidlStubRunsInProcessAndFromAnotherProcess() {
        val runs = AtomicInteger()
        val callback = object : `ILyricMaintenanceTaskCallback$Stub`() {
            override fun asBinder() = this
            override fun onMaintenanceTaskRun() { runs.incrementAndGet() }
        }

        register(callback, 1)
        awaitFirstRun(runs)
        val data = Parcel.obtain()
        data.writeInterfaceToken(ILyricMaintenanceTaskCallback.DESCRIPTOR)
        // Code 1 with the callback's descriptor token goes through the stub's dispatch as a call
        // from another process would, raising runs from 1 to 2.
        assertTrue(callback.transact(1, data, null, IBinder.FLAG_ONEWAY))
        assertEquals(2, runs.get())
    }

    @Test
    fun sameCallbackRegistersOnce() {
        val callback = Callback()

        assertTrue(register(callback, 1))
        // Registering the same binder again, even with a different mode, is refused.
        assertFalse(register(callback, 3))
    }

    @Test
    fun modesSetHowOftenAndWhetherOnlyWhileIdleTasksRun() {
        val never = Callback()
        val whileIdle = Callback()
        val twiceDaily = Callback()
        register(never, 0)
        register(whileIdle, 2)
        register(twiceDaily, 3)
        awaitFirstRun(twiceDaily.runs)
        // Right after registration, mode 0 has not run, and mode 2 has not run because the device
        // is not idle; mode 3 has run once.
        assertEquals(listOf(0, 0, 1), listOf(never, whileIdle, twiceDaily).map { it.runs.get() })

        shadowOf(app.getSystemService(PowerManager::class.java)).setIsDeviceIdleMode(true)
        passDays(1)

        // One day with the device idle: mode 2 runs once, mode 3 twice more to reach 3, and mode 0
        // still never.
        assertEquals(listOf(0, 1, 3), listOf(never, whileIdle, twiceDaily).map { it.runs.get() })
    }

    @Test
    fun unregisterAllTasksStopsEveryTask() {
        val first = Callback()
        val second = Callback()
        register(first, 1)
        register(second, 3)
        awaitFirstRun(second.runs)

        assertTrue(transact(NAME, 3, {}) { readBoolean() })
        passDays(1)

        // Each task ran once before unregister-all, and one day later neither has run again.
        assertEquals(listOf(1, 1), listOf(first, second).map { it.runs.get() })
    }

    @Test
    fun startWhileLockedSchedulesNothingUntilAStartAfterUnlock() {
        // The service from @Before is destroyed, so the one started while locked is the only one
        // alive.
        services.removeAt(0).destroy()
        val userManager = shadowOf(app.getSystemService(UserManager::class.java))
        userManager.setUserUnlocked(false)
        createAndStart()
        val callback = Callback()
        register(callback, 1)
        // The sleep and idle give any scheduling time to take effect, so zero runs shows nothing
        // was scheduled while locked.
        Thread.sleep(100)
        mainLooper.idle()
        assertEquals(0, callback.runs.get())

        userManager.setUserUnlocked(true)
        createAndStart()
        val workManager = WorkManager.getInstance(app)
        // A further start command, id 3, on the service started after unlock; the test expects the
        // same WorkManager instance afterwards.
        services.last().startCommand(0, 3)

        awaitFirstRun(callback.runs)
        assertEquals(1, callback.runs.get())
        assertSame(workManager, WorkManager.getInstance(app))
    }

    @Test
    fun throwingCallbackFailsThatRunOnly() {
        val callback = Callback(throws = true)
        register(callback, 1)
        awaitFirstRun(callback.runs)

        // The first run threw, yet a day later the second run still happens, so the count is 2.
        passDays(1)

        assertEquals(2, callback.runs.get())
    }

    private companion object {
        const val NAME = "com.google.pixel.camera.services.lyricmaintenancetaskprovider." +
            "ILyricMaintenanceTaskProvider/default"
    }
}
