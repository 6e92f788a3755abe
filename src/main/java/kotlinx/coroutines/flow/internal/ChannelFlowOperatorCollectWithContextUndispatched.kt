@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector

/** Collects the operator's flow into the given collector. */
internal suspend fun <T> ChannelFlowOperator<*, T>.collectWithContextUndispatched(
  collector: FlowCollector<T>
) {
  // Collects in the operator's context joined to the caller's, with no dispatch; the collector
  // receives each value back in the caller's context.
  val collectContext = currentCoroutineContext()
  val originalContextCollector = UndispatchedContextCollector(collector, collectContext)
  withContextUndispatched(collectContext + context, originalContextCollector) { flowCollect(it) }
}
