package unnamed

/**
 * Connection settings and state shared by the socket and its callers.
 */
object SocketConnection {
    /**
     * Acknowledgement wait for requests, in milliseconds.
     */
    const val REQUEST_TIMEOUT = 30_000L

    /**
     * Acknowledgement wait for fire-and-forget events, in milliseconds.
     */
    const val EMIT_TIMEOUT = 10_000L

    data class SocketConfig(
        val server: String?,
        val state: ConnectionManager.State,
        val activeBookId: String?
    )
}
