// Stand-in for androidx.work's WorkManager, which Maven Central does not serve: one instance that
// runs unique periodic work on the main looper, with only the members this app calls.
package androidx.work

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import androidx.work.impl.utils.CoroutineRunnableScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch

class WorkManager private constructor(private val context: Context) {

    private val scope =
        CoroutineScope(SupervisorJob() + Handler(Looper.getMainLooper()).asCoroutineDispatcher())
    private val scheduler = CoroutineRunnableScheduler(scope)
    private val uniqueWork = HashMap<String, PeriodicWork>()

    /** With KEEP, existing work of the same name stays as it is. */
    fun enqueueUniquePeriodicWork(
        uniqueWorkName: String,
        existingPeriodicWorkPolicy: ExistingPeriodicWorkPolicy,
        request: PeriodicWorkRequest,
    ) {
        val work = PeriodicWork(request)
        synchronized(uniqueWork) {
            if (uniqueWork.putIfAbsent(uniqueWorkName, work) != null) {
                return
            }
        }
        scheduler.scheduleWithDelay(0, work)
    }

    fun cancelUniqueWork(uniqueWorkName: String) {
        val work = synchronized(uniqueWork) { uniqueWork.remove(uniqueWorkName) } ?: return
        scheduler.cancel(work)
    }

    /** Runs the worker, unless its constraints forbid it now, and schedules the next run. */
    private inner class PeriodicWork(private val request: PeriodicWorkRequest) : Runnable {
        override fun run() {
            if (synchronized(uniqueWork) { this !in uniqueWork.values }) {
                return
            }
            val powerManager = context.getSystemService(PowerManager::class.java)!!
            // A run whose device-idle constraint fails is skipped until the next interval in this
            // stub, whereas the real WorkManager holds the work until the constraint is met.
            if (!request.constraints.requiresDeviceIdle || powerManager.isDeviceIdleMode) {
                val worker = request.workerClass
                    .getConstructor(Context::class.java, WorkerParameters::class.java)
                    .newInstance(context, WorkerParameters(request.inputData)) as CoroutineWorker
                scope.launch { worker.doWork() }
            }
            scheduler.scheduleWithDelay(request.repeatInterval.toMillis(), this)
        }
    }

    companion object {
        private var instance: WorkManager? = null

        @JvmStatic
        fun isInitialized(): Boolean = synchronized(this) { instance != null }

        @JvmStatic
        fun initialize(context: Context, configuration: Configuration) {
            synchronized(this) {
                check(instance == null) { "WorkManager is already initialized" }
                instance = WorkManager(context.applicationContext)
            }
        }

        @JvmStatic
        fun getInstance(context: Context): WorkManager = synchronized(this) {
            checkNotNull(instance) { "WorkManager is not initialized" }
        }
    }
}
