package unnamed

import com.google.gson.Gson
import com.squareup.otto.Bus
import io.socket.client.Socket
import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns the server's pushes into the app's models and posts them on the bus, where QUpService
 * and the open screens pick them up. Each push carries one JSON object with the model's fields.
 * Queue and credit-wallet pushes go to QUpService wrapped in a SocketEvent: BookStorage posts
 * the model itself on to the screens, so the service must not subscribe to the model.
 */
class SocketListener {

    private fun <T> on(socket: Socket, gson: Gson, event: String, cls: Class<T>, post: (T) -> Unit) {
        socket.on(event) { args ->
            val value = args.firstOrNull()
            if (value is JSONObject || value is JSONArray) {
                val model: T? = runCatching { gson.fromJson(value.toString(), cls) }.getOrNull()
                if (model != null) post(model)
            }
        }
    }

    fun attach(client: QUpSocketImpl, socket: Socket, gson: Gson) {
        val bus: Bus = client.eventBus
        on(socket, gson, "book", Book::class.java) { bus.post(it) }
        // A withdrawn offer {bookId, reason} comes as its book marked canceled.
        on(socket, gson, "offerExpired", Book::class.java) { it.updateStatus = Book.CANCEL; bus.post(it) }
        on(socket, gson, "paymentResult", PaymentResponse::class.java) { bus.post(it) }
        on(socket, gson, "chat", ChatMessage::class.java) { bus.post(SocketEvent("chat", 0, it)) }
        on(socket, gson, "enterQueue", EnterQueue::class.java) { bus.post(SocketEvent("enterQueue", 0, it)) }
        on(socket, gson, "forceJoinQueue", StatusInfo::class.java) { bus.post(SocketEvent("forceJoinQueue", 0, it)) }
        on(socket, gson, "kickOutQueue", KickOutQueue::class.java) { bus.post(SocketEvent("kickOutQueue", 0, it)) }
        on(socket, gson, "walletBalance", WalletBalanceResponse::class.java) { bus.post(it) }
        on(socket, gson, "creditWallet", CreditWalletNotify::class.java) { bus.post(SocketEvent("creditWallet", 0, it)) }
        on(socket, gson, "popup", KeyValueItem::class.java) { bus.post(it) }
        // A message with a link is a rich push; one without is a new inbox message.
        socket.on("notification") { args ->
            val value = args.firstOrNull() as? JSONObject ?: return@on
            val cls = if (value.optString("deeplink").isEmpty()) Notification::class.java else NotificationPayload::class.java
            runCatching { gson.fromJson(value.toString(), cls) }.getOrNull()?.let { bus.post(it) }
        }
        on(socket, gson, "continuePrompt", ContinuePrompt::class.java) { bus.post(it) }
        // A VoIP call's state from the other side: {state (a Call.State name), name, serverName, bookId}.
        socket.on("call") { args -> (args.firstOrNull() as? JSONObject)?.let { bus.post(SocketEvent("call", 0, it)) } }
        on(socket, gson, "serverMessage", ServerResponse::class.java) { bus.post(SocketEvent("reconnect", 10, it)) }
        on(socket, gson, "forceUpdate", ServerResponse::class.java) { bus.post(SocketEvent("reconnect", 7, it)) }
        socket.on("duplicatedAccount") {
            client.connectionManager.disconnect()
            bus.post(SocketEvent("duplicatedAccount"))
        }
    }
}
