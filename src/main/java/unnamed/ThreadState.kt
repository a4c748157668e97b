package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * The saved thread-context values of the n ThreadContextElements of a context, as kotlinx.coroutines keeps them
 * (its own ThreadState is private); restore hands them back in reverse order.
 */
internal class ThreadState(@JvmField val context: CoroutineContext, n: Int) {
    private val values = arrayOfNulls<Any>(n)
    private val elements = arrayOfNulls<ThreadContextElement<Any?>>(n)
    private var i = 0

    fun appendContent(element: ThreadContextElement<Any?>, value: Any?) {
        values[i] = value
        elements[i++] = element
    }

    fun restore(context: CoroutineContext) {
        for (i in elements.indices.reversed()) {
            elements[i]!!.restoreThreadContext(context, values[i])
        }
    }
}
