// Stand-in for androidx.work's task executor (Maven Central does not serve androidx.work): the
// scope and dispatcher that the first commit's event dispatch launches on.
package androidx.work.impl.utils.taskexecutor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

class TaskExecutor(
    val coroutineScope: CoroutineScope,
    val eventListenerDispatcher: CoroutineDispatcher,
)
