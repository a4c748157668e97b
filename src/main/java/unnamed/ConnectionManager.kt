package unnamed

import io.socket.client.IO
import io.socket.client.Socket
import java.net.URI
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Owns the Socket.IO socket: opens it to a server, tracks its state and closes it.
 */
@Singleton
class ConnectionManager @Inject constructor() {

    enum class State { NOT_CONNECTED, CONNECTING, CONNECTED, SIGNED_IN }

    @Volatile
    var state: State = State.NOT_CONNECTED

    var server: String? = null
        private set

    var socket: Socket? = null
        private set

    /**
     * Returns the socket for the server, building a new one when the server changed. The socket
     * reconnects by itself after a lost connection.
     */
    @Synchronized
    fun open(server: String): Socket {
        val current = socket
        if (current != null && this.server == server) return current
        current?.let { it.off(); it.disconnect() }
        val options = IO.Options.builder()
            .setReconnection(true)
            .setReconnectionDelay(1000L)
            .setReconnectionDelayMax(5000L)
            .build()
        val created = IO.socket(URI.create(server), options)
        this.server = server
        socket = created
        state = State.CONNECTING
        return created
    }

    fun isConnected(): Boolean = socket?.connected() == true

    @Synchronized
    fun disconnect() {
        socket?.let {
            it.off()
            it.io().off()
            it.disconnect()
        }
        socket = null
        state = State.NOT_CONNECTED
    }
}
