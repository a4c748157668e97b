/*
 * Applies a coroutine context's ThreadContextElement values to the current thread and later undoes
 * them. updateThreadContext returns a token, and that token must be handed back to
 * restoreThreadContext with the same context. The token is the NO_THREAD_ELEMENTS marker when
 * there are no elements, the single element itself when there is one, or a ThreadState holding
 * each element's saved value when there are several. The suppression gives access to the internal
 * Symbol type.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.internal.Symbol

@JvmField
internal val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS")

@JvmField
internal val COUNT_ACCUMULATOR: (Any?, CoroutineContext.Element) -> Any? = { countOrElement, element ->
    if (element is ThreadContextElement<*>) {
        // The fold starts at 0. For example, the first element turns 0 into that element, the
        // second turns the element into 2 (a non-Int counts as 1), and the third gives 3.
        val count = countOrElement as? Int ?: 1
        if (count != 0) count + 1 else element
    } else countOrElement
}

@JvmField
internal val FIND_FIRST_ELEMENT: (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? = { found, element ->
    found ?: element as? ThreadContextElement<*>
}

@JvmField
internal val UPDATE_STATE: (ThreadState, CoroutineContext.Element) -> ThreadState = { state, element ->

    when (element) {
        is ThreadContextElement<*> -> {
            // An unchecked cast is used so the element's returned old value can be stored in the
            // state.
            val c = element as ThreadContextElement<Any?>
            val content = c.updateThreadContext(state.context);
            state.appendContent(c, content)
        }
    }
    state
}

internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    when (oldState) {
        NO_THREAD_ELEMENTS -> return // very fast path when there are no elements in the context
        is ThreadState -> {
            (oldState as ThreadState).restore(context)
        }
        else -> {
            // This branch means the token was a single element's old value, so the first element
            // found is the only one.
            val element = context.fold(null, FIND_FIRST_ELEMENT) as ThreadContextElement<Any?>
            element.restoreThreadContext(context, oldState)
        }
    }

}

internal fun countThreadElements(context: CoroutineContext): Any =
    context.fold(0, COUNT_ACCUMULATOR)!!

internal fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    // A non-null oldState is reused as the count, which skips the fold.
    val countAll = oldState ?: countThreadElements(context)
    if (countAll == 0) return NO_THREAD_ELEMENTS
    return when (countAll) {
        is Int -> context.fold(ThreadState(context, countAll), UPDATE_STATE)
        else -> (countAll as ThreadContextElement<Any?>).updateThreadContext(context)
    }
}
