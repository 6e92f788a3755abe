// Stand-in for androidx.work's worker types (Maven Central does not serve androidx.work): what the
// app's worker and the first commit's androidx.work files use.
package androidx.work

import android.content.Context

class WorkerParameters(val inputData: Data)

abstract class ListenableWorker(
    appContext: Context,
    private val workerParams: WorkerParameters,
) {
    val inputData: Data
        get() = workerParams.inputData

    sealed class Result {
        class Success : Result()

        class Failure : Result()

        companion object {
            @JvmStatic
            fun success(): Result = Success()

            @JvmStatic
            fun failure(): Result = Failure()
        }
    }
}

abstract class CoroutineWorker(appContext: Context, params: WorkerParameters) :
    ListenableWorker(appContext, params) {
    abstract suspend fun doWork(): Result
}

/** The state of a piece of work, which event listeners receive. */
class WorkInfo

/** Listener for schedule events. */
interface ScheduleEventListener
