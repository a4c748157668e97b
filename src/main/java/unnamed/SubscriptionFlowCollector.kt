/*
 * Runs a subscription action against the wrapped upstream collector through a SafeCollector bound
 * to the current coroutine context. It then recurses into nested collectors of the same kind,
 * outermost first. Emit just forwards to upstream. Both lateinit fields must be set before either
 * method runs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlin.coroutines.coroutineContext

class SubscriptionFlowCollector<T>: FlowCollector<T> {
    lateinit var upstream: FlowCollector<T>
    lateinit var subscriptionAction: suspend (FlowCollector<T>) -> Unit

    // Runs the subscription action through a safe collector, then lets a nested
    // subscribed collector run its own action.
    suspend fun runOnSubscription() {
        val collector = SafeCollector(
            upstream,
            coroutineContext
        )

        try {
            subscriptionAction(collector)
        } finally {
            // This runs in finally so the collector is released even when the action throws.
            collector.releaseIntercepted()
        }

        if (upstream is SubscriptionFlowCollector<*>) {
            (upstream as SubscriptionFlowCollector<*>).runOnSubscription()
        }
    }

    override suspend fun emit(value: T) {
        return upstream.emit(value)
    }
}
