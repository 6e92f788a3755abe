/*
 * Calls internal androidx and kotlinx helpers directly. The suppressed INVISIBLE_MEMBER and
 * INVISIBLE_REFERENCE errors let the test reach those internal declarations. Each test drives one
 * helper with inputs it controls: an exception code and message, an executor that only queues, a
 * scheduler's job map, and flows carrying coroutine names. The assertions check ordering, deferral
 * and context rather than return values alone.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx

import android.database.SQLException
import androidx.sqlite.throwSQLiteException
import androidx.work.ExecutionEventListener
import androidx.work.ListenableWorker
import androidx.work.ScheduleEventListener
import androidx.work.WorkInfo
import androidx.work.impl.utils.CoroutineRunnableScheduler
import androidx.work.impl.utils.dispatchEvent
import androidx.work.impl.utils.runDelayedJob
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.internal.ChannelFlowOperator
import kotlinx.coroutines.flow.internal.collectWithContextUndispatched
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The first commit's pieces of androidx and kotlinx, called as those libraries call them. */
@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {

    @Test
    fun throwSQLiteExceptionNamesTheCodeAndAnyMessage() {
        val withMessage = assertThrows(SQLException::class.java) {
            // Code 5 with a message gives "Error code: 5, message: database is locked". Code 1
            // with null below gives only "Error code: 1", with no message part.
            throwSQLiteException(5, "database is locked")
        }
        assertEquals("Error code: 5, message: database is locked", withMessage.message)
        val withoutMessage = assertThrows(SQLException::class.java) {
            throwSQLiteException(1, null)
        }
        assertEquals("Error code: 1", withoutMessage.message)
    }

    @Test
    fun dispatchEventRunsTheBlockLaterOnTheEventListenerDispatcher() {
        val queued = ArrayDeque<Runnable>()
        // The dispatcher's executor only adds each runnable to the queue, so no dispatched block
        // runs until the test drains the queue.
        val taskExecutor = TaskExecutor(
            CoroutineScope(Job()), Executor { queued.add(it) }.asCoroutineDispatcher()
        )
        val events = mutableListOf<String>()
        val executionListener = object : ExecutionEventListener {
            override suspend fun onFinished(
                result: ListenableWorker.Result, workInfo: WorkInfo
            ) = Unit

            override suspend fun onStopped(reason: Int, workInfo: WorkInfo) = Unit

            override suspend fun onException(exception: Throwable, workInfo: WorkInfo) = Unit
        }
        val scheduleListener = object : ScheduleEventListener {}
        // reason is an Int passed by value. Setting it to 2 afterwards cannot change what was
        // already dispatched, so both events still report 1.
        var reason = 1

        executionListener.dispatchEvent(taskExecutor, reason, "stopped") { code, state ->
            events += "execution $code $state"
        }
        scheduleListener.dispatchEvent(taskExecutor, reason, "scheduled") { code, state ->
            events += "schedule $code $state"
        }
        reason = 2

        // An empty list here shows that dispatchEvent defers the block and does not run it inline.
        assertTrue(events.isEmpty())
        // Draining runs the blocks in the order they were queued, so the execution event comes
        // before the schedule event.
        while (queued.isNotEmpty()) queued.removeFirst().run()
        assertEquals(listOf("execution 1 stopped", "schedule 1 scheduled"), events)
    }

    @Test
    fun runDelayedJobRunsThenDropsOnlyItsOwnJob() = runBlocking {
        val scheduler = CoroutineRunnableScheduler(this)
        var runs = 0
        val runnable = Runnable { runs++ }
        // The job is recorded in scheduler.jobs while scheduler.lock is held. Inside runBlocking,
        // launch does not start the job until this coroutine suspends, so the entry already exists
        // when runDelayedJob runs.
        fun schedule(delayInMillis: Long) = synchronized(scheduler.lock) {
            launch { runDelayedJob(delayInMillis, runnable, scheduler) }
                .also { scheduler.jobs[runnable] = it }
        }

        // After 20 ms the runnable runs once and the job removes its own entry, which empties the
        // map.
        schedule(20).join()
        assertEquals(1, runs)
        assertTrue(scheduler.jobs.isEmpty())

        val replaced = schedule(20)
        val newer = Job()
        // The entry is swapped for another Job before the scheduled one finishes. When it
        // finishes, runs becomes 2 but newer stays, because a job removes only an entry that still
        // holds itself.
        scheduler.jobs[runnable] = newer
        replaced.join()
        assertEquals(2, runs)
        assertSame(newer, scheduler.jobs[runnable])

        val waiting = schedule(10_000)
        // yield lets the job start and suspend in its 10-second delay. Cancelling it there means
        // the runnable never runs, and the cancelled job still clears its own entry.
        yield()
        waiting.cancelAndJoin()
        assertEquals(2, runs)
        assertTrue(scheduler.jobs.isEmpty())
    }

    @Test
    fun collectWithContextUndispatchedCollectsTheOperatorsFlowInOrderAndContext() = runBlocking {
        val collected = mutableListOf<Int>()
        // buffer on flowOf produces a ChannelFlowOperator. The cast would fail for any other kind
        // of flow.
        val operator = flowOf(1, 2, 3).buffer() as ChannelFlowOperator<Int, Int>

        operator.collectWithContextUndispatched(FlowCollector { collected += it })

        assertEquals(listOf(1, 2, 3), collected)

        val names = mutableListOf<String?>()
        // The upstream block records its context name before emitting, so "operator" comes first
        // in names.
        val named = flow { names += currentCoroutineContext()[CoroutineName]?.name; emit(0) }
            .flowOn(CoroutineName("operator")) as ChannelFlowOperator<Int, Int>
        withContext(CoroutineName("caller")) {
            named.collectWithContextUndispatched(FlowCollector {
                names += currentCoroutineContext()[CoroutineName]?.name
            })
        }
        // The upstream runs under the name set by flowOn, while the collector sees the caller's
        // name. This shows the collector runs in the caller's context, not the operator's.
        assertEquals(listOf("operator", "caller"), names)
    }
}
