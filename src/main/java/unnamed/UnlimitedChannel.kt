/*
 * Channel whose buffer never reports itself full, so a send that finds no waiting receiver is
 * stored instead of suspending. offerInternal first tries the base offer and buffers the element
 * when that fails; on close, cancelSenders passes buffered elements to onUndeliveredElement and
 * resumes plain waiting senders with the close cause.
 */
package unnamed

import java.util.ArrayList

@Suppress("UNCHECKED_CAST")
open class UnlimitedChannel<E>(
    onUndeliveredElement: ((E) -> Unit)?
) : BaseChannel<E>(onUndeliveredElement) {

    final override val isBufferAlwaysFull: Boolean get() = false
    final override val isBufferFull: Boolean get() = false

    final override val isSendSuspended: Boolean get() = true

    final override val isReceiveSuspended: Boolean get() = true

    // Falls back to buffering the element when the regular offer fails
    override fun offerInternal(element: E): Any? {
        // Loops until the offer succeeds, the element lands in the buffer, or the channel is found
        // closed; any other buffer result retries.
        while (true) {
            val result = super.offerInternal(element)
            when {
                result === OFFER_SUCCESS -> return OFFER_SUCCESS
                result === OFFER_FAILED -> {
                    when (val bufferResult = addToBuffer(element)) {
                        null -> return OFFER_SUCCESS
                        is Closed<*> -> return bufferResult
                    }
                }
                result is Closed<*> -> return result
                else -> error("Invalid offerInternal result $result")
            }
        }
    }

    override fun cancelSenders(token: Any?, cause: Closed<*>) {
        // Carries any callback exception through the loop so every sender is handled before it is
        // thrown at the end.
        var exception: UndeliveredException? = null
        when {
            token == null -> {}
            // The token is null, a single sender, or a list of senders.
            token is ArrayList<*> ->
                for (i in token.size - 1 downTo 0) {
                    val send = token[i] as Send // can be plain Send or BufferedSend
                    if (send is BufferedSend) exception = onUndeliveredElement?.callUndeliveredCatching(send.element as E, exception)
                    else send.resumeSend(cause)
                }
            else -> {
                val send = token as Send // can be plain Send or BufferedSend
                if (send is BufferedSend) exception = onUndeliveredElement?.callUndeliveredCatching(send.element as E, exception)
                else send.resumeSend(cause)
            }
        }
        // Re-throw onUndeliveredElement exception (if we had one)
        exception?.let { throw it }
    }
}
