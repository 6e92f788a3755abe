/*
 * Runs listener callbacks asynchronously: each helper launches the block on the executor's
 * coroutine scope with its event-listener dispatcher, so the caller returns without waiting.
 */
package androidx.work.impl.utils

import androidx.work.ExecutionEventListener
import androidx.work.ScheduleEventListener
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import kotlinx.coroutines.launch

internal fun <T1, T2> ExecutionEventListener.dispatchEvent(
    taskExecutor: TaskExecutor,
    snapshotData1: T1,
    snapshotData2: T2,
    block: suspend ExecutionEventListener.(T1, T2) -> Unit
) {
    with(taskExecutor) {
        // Launch returns at once; the block runs with this listener as receiver, on the two values
        // as captured when dispatched.
        coroutineScope.launch(eventListenerDispatcher) {
            block(snapshotData1, snapshotData2)
        }
    }
}

internal fun <T1, T2> ScheduleEventListener.dispatchEvent(
    taskExecutor: TaskExecutor,
    snapshotData1: T1,
    snapshotData2: T2,
    block: suspend ScheduleEventListener.(T1, T2) -> Unit
) {
    with(taskExecutor) {
        coroutineScope.launch(eventListenerDispatcher) {
            block(snapshotData1, snapshotData2)
        }
    }
}
