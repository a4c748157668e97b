/*
 * Restarts the driver connection. It tries to start QUpService in the foreground, and runCatching
 * swallows any failure. It then disconnects the socket's connection manager and posts a reconnect
 * SocketEvent. The server response is posted on the event bus only when a trip listener was
 * supplied.
 */
package unnamed

import android.content.Intent
import androidx.core.content.ContextCompat
import com.ralvalix.driver.data.source.QUpService

class HandleAuthorAction(
    private val socket: QUpSocketImpl,
    private val listener: ServerResponse.TripListener?,
    private val response: ServerResponse) {

    suspend fun execute() {
        runCatching {
            val context = socket.appContext

            val intent = Intent(context, QUpService::class.java)
            ContextCompat.startForegroundService(context, intent)
        }

        socket.connectionManager.disconnect()
        socket.eventBus.post(SocketEvent("reconnect"))

        if (listener != null) {
            socket.eventBus.post(response)
        }
    }
}
