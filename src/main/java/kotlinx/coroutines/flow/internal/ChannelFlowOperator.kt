/*
 * ChannelFlowOperator adapts an upstream flow of S into a ChannelFlow of T, and each subclass
 * supplies the per-item work in flowCollect. collect first tries to run that work in the caller's
 * coroutine, with no channel. This happens only when capacity is OPTIONAL_CHANNEL and the merged
 * context either equals the caller's or keeps its dispatcher. Every other case goes through
 * ChannelFlow's channel machinery, which calls collectTo so that flowCollect sends into the
 * producer scope.
 */
package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements
import kotlinx.coroutines.newCoroutineContext

internal abstract class ChannelFlowOperator<S, T>(
    @JvmField val flow: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    abstract suspend fun flowCollect(collector: FlowCollector<T>)

    override suspend fun collect(collector: FlowCollector<T>) {
        /*
         * Fast path: when no channel is needed and the dispatcher stays the same,
         * collect the upstream flow directly.
         */
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = coroutineContext
            val newContext = collectContext.newCoroutineContext(context) // compute resulting context

            // Merging this operator's context changed nothing, so the upstream is collected
            // directly in the current coroutine.
            if (newContext == collectContext) {
                return flowCollect(collector)
            }

            // Same interceptor means no thread switch, only other context elements.
            // SendingCollector and NopCollector pass through unchanged, while any other collector
            // is wrapped with the caller's context before the undispatched run.
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                val safeCollector = if (collector is SendingCollector || collector is NopCollector) collector else
                    UndispatchedContextCollector(collector, collectContext)

                return withContextUndispatched(newContext, safeCollector, threadContextElements(newContext)) { flowCollect(it) }
            }
        }
        // Reached when a channel is requested or the dispatcher differs.
        return super.collect(collector)
    }

    // Slow path when channel is required
    override suspend fun collectTo(scope: ProducerScope<T>) = flowCollect(SendingCollector(scope))

    override fun toString(): String = "$flow -> ${super.toString()}"
}
