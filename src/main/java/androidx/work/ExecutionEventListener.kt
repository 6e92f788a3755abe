/*
 * Suspending callbacks report whether work finished, stopped with a reason, or threw, each with
 * its WorkInfo.
 */
package androidx.work

public interface ExecutionEventListener {
    public suspend fun onFinished(result: ListenableWorker.Result, workInfo: WorkInfo)
    public suspend fun onStopped(reason: Int, workInfo: WorkInfo)
    public suspend fun onException(exception: Throwable, workInfo: WorkInfo)
}
