/*
 * Waits out the delay and runs the runnable, then removes its entry from the scheduler's shared
 * jobs map under the scheduler's lock, even on cancellation or failure.
 */
package androidx.work.impl.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

private suspend fun CoroutineScope.runAfterDelay(
    delayInMillis: Long,
    runnable: Runnable,
    scheduler: CoroutineRunnableScheduler,
) {
    // Throws if the scope's context carries no Job.
    val job = requireNotNull(coroutineContext[Job])
    try {
        delay(delayInMillis)
        runnable.run()
    } finally {
        synchronized(scheduler.lock) {
            // Only drop the entry if it still belongs to this job
            if (scheduler.jobs[runnable] === job)
                scheduler.jobs.remove(runnable)
        }
    }
}
