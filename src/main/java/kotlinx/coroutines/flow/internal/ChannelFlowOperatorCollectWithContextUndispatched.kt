@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.FlowCollector

/** Collects the operator's flow into the given collector. */
internal suspend fun <T> ChannelFlowOperator<*, T>.collectWithContextUndispatched(
  collector: FlowCollector<T>
) {
  // Collects in the caller's context, with no context switch or dispatch.
  flowCollect(collector)
}
