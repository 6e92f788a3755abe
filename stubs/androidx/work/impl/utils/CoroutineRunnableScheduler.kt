// Stand-in for androidx.work's runnable scheduler (Maven Central does not serve androidx.work):
// runs each runnable after a delay in a coroutine of the given scope, through runDelayedJob.
package androidx.work.impl.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CoroutineRunnableScheduler(private val coroutineScope: CoroutineScope) {
    val lock = Any()

    /** The job that will run each runnable; runDelayedJob drops its own entry when it ends. */
    val jobs = HashMap<Runnable, Job>()

    fun scheduleWithDelay(delayInMillis: Long, runnable: Runnable) {
        synchronized(lock) {
            jobs[runnable] = coroutineScope.launch {
                runDelayedJob(delayInMillis, runnable, this@CoroutineRunnableScheduler)
            }
        }
    }

    fun cancel(runnable: Runnable) {
        synchronized(lock) { jobs[runnable] }?.cancel()
    }
}
