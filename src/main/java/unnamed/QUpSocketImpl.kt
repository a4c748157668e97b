package unnamed

import android.content.Context
import com.google.gson.Gson
import com.squareup.otto.Bus
import io.socket.client.Ack
import io.socket.client.Manager
import io.socket.client.Socket
import java.io.IOException
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONObject

/**
 * The Socket.IO client of the app. Built-in connection events become SocketEvents on the bus;
 * server pushes go to the SocketListener; requests wait for the server's acknowledgement and read
 * it with Gson.
 */
@Singleton
class QUpSocketImpl @Inject constructor(
    val appContext: Context,
    val connectionManager: ConnectionManager,
    val eventBus: Bus
) : SocketClient {

    private var gson: Gson = Gson()
    private var activeBookId: String? = null
    /** The queries of the last accepted login: the server forgets the session with the connection. */
    private var signedIn: JSONObject? = null

    override fun connect(server: String, gson: Gson, listener: SocketListener) {
        this.gson = gson
        val socket = connectionManager.open(server)
        if (!socket.hasListeners(Socket.EVENT_CONNECT)) {
            socket.on(Socket.EVENT_CONNECT) {
                connectionManager.state = ConnectionManager.State.CONNECTED
            }
            socket.on(Socket.EVENT_CONNECT_ERROR) {
                connectionManager.state = ConnectionManager.State.NOT_CONNECTED
                eventBus.post(SocketEvent("error", -1))
            }
            socket.on(Socket.EVENT_DISCONNECT) {
                connectionManager.state = ConnectionManager.State.NOT_CONNECTED
                eventBus.post(SocketEvent("error", 0))
            }
            socket.io().on(Manager.EVENT_RECONNECT_ATTEMPT) {
                connectionManager.state = ConnectionManager.State.CONNECTING
                eventBus.post(SocketEvent("reconnecting"))
            }
            socket.io().on(Manager.EVENT_RECONNECT) {
                eventBus.post(SocketEvent("reconnect"))
                signedIn?.let { CoroutineScope(Dispatchers.IO).launch { login(it, null) } }
            }
            listener.attach(this, socket, gson)
        }
        if (!socket.connected()) socket.connect()
    }

    override fun disconnect() {
        signedIn = null
        connectionManager.disconnect()
    }

    override fun isConnected(): Boolean = connectionManager.isConnected()

    override suspend fun login(queries: JSONObject, listener: ServerResponse.TripListener?) {
        val response = try {
            request("login", queries, ServerResponse::class.java)
        } catch (e: Throwable) {
            listener?.onError(e)
            return
        }
        when (response.returnCode) {
            200 -> {
                connectionManager.state = ConnectionManager.State.SIGNED_IN
                signedIn = queries
                listener?.onLogin(response)
            }
            // 3: the account is signed in on another device; 7: the app version is no longer served;
            // 10: the server refuses with a message for the driver. Open screens hear it on the bus,
            // the screen that signs in through its listener.
            3, 7, 10 -> {
                eventBus.post(SocketEvent("reconnect", response.returnCode, response))
                listener?.onLogin(response)
            }
            // The stored token was refused: restart the service and sign in again.
            401 -> HandleAuthorAction(this, listener, response).execute()
            else -> listener?.onLogin(response)
        }
    }

    override suspend fun <T> request(event: String, data: JSONObject, cls: Class<T>): T =
        ask(event, data, cls, SocketConnection.REQUEST_TIMEOUT)

    override suspend fun <T> requestType(event: String, data: JSONObject, type: Type): T =
        ask(event, data, type, SocketConnection.REQUEST_TIMEOUT)

    override suspend fun <T> requestAction(event: String, data: JSONObject, cls: Class<T>): T =
        ask(event, data, cls, SocketConnection.REQUEST_TIMEOUT)

    override suspend fun <T> emit(event: String, data: JSONObject, cls: Class<T>): T =
        ask(event, data, cls, SocketConnection.EMIT_TIMEOUT)

    override suspend fun <T> sendMessage(event: String, data: JSONObject, cls: Class<T>): T =
        ask(event, data, cls, SocketConnection.REQUEST_TIMEOUT)

    override suspend fun <T> requestDirect(event: String, data: JSONObject, cls: Class<T>): T =
        ask(event, data, cls, SocketConnection.REQUEST_TIMEOUT)

    override fun setActiveBook(bookId: String) {
        activeBookId = bookId
    }

    override fun socketConfig(): SocketConnection.SocketConfig =
        SocketConnection.SocketConfig(connectionManager.server, connectionManager.state, activeBookId)

    /**
     * Emits the event with an acknowledgement and reads the first acknowledged value as the asked
     * type. A missing socket, an error answer ({"error": ...}) or no answer in time fails the call.
     */
    private suspend fun <T> ask(event: String, data: JSONObject, type: Type, timeout: Long): T {
        val socket = connectionManager.socket ?: throw IOException("socket is not connected")
        val answer: String = withTimeout(timeout) {
            suspendCancellableCoroutine { cont ->
                socket.emit(event, arrayOf<Any>(data), Ack { args ->
                    val value = args.firstOrNull()
                    if (value is JSONObject && value.has("error") && value.length() <= 2) {
                        cont.resumeWithException(IOException("$event: ${value.opt("error")}"))
                    } else {
                        cont.resume(toJson(value))
                    }
                })
            }
        }
        return gson.fromJson<T>(answer, type)
    }

    private fun toJson(value: Any?): String = when (value) {
        null -> "null"
        is JSONObject, is JSONArray -> value.toString()
        is String -> JSONObject.quote(value)
        else -> value.toString()
    }
}
