package androidx.work.impl.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

// Runs the runnable after the delay, then drops the job from the scheduler if it is still the registered one.
internal suspend fun CoroutineScope.runDelayedJob(
    delayInMillis: Long,
    runnable: Runnable,
    scheduler: CoroutineRunnableScheduler,
) {
    val currentJob = coroutineContext[Job]!!
    try {
        delay(delayInMillis)
        runnable.run()
    } finally {
        synchronized(scheduler.lock) {
            // A newer job may now be registered for this runnable; removing only our own keeps it
            // scheduled, even after cancellation.
            if (scheduler.jobs[runnable] == currentJob) {
                scheduler.jobs.remove(runnable)
            }
        }
    }
}
