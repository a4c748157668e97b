package unnamed

import com.google.gson.Gson
import java.lang.reflect.Type
import org.json.JSONObject

/**
 * The app's socket to its server. Calls carry an org.json payload and, except emit, wait for the
 * server's acknowledgement, which Gson reads into the asked type.
 */
interface SocketClient {
    fun connect(server: String, gson: Gson, listener: SocketListener)
    fun disconnect()
    fun isConnected(): Boolean

    /**
     * Sends the login event; the answer drives the connection state and the listener.
     */
    suspend fun login(queries: JSONObject, listener: ServerResponse.TripListener?)

    suspend fun <T> request(event: String, data: JSONObject, cls: Class<T>): T
    suspend fun <T> requestType(event: String, data: JSONObject, type: Type): T
    suspend fun <T> requestAction(event: String, data: JSONObject, cls: Class<T>): T
    suspend fun <T> emit(event: String, data: JSONObject, cls: Class<T>): T
    suspend fun <T> sendMessage(event: String, data: JSONObject, cls: Class<T>): T

    /**
     * A request that needs a connection but no signed-in driver.
     */
    suspend fun <T> requestDirect(event: String, data: JSONObject, cls: Class<T>): T

    fun setActiveBook(bookId: String)
    fun socketConfig(): SocketConnection.SocketConfig
}
