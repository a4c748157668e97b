package unnamed

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import dagger.android.AndroidInjection
import javax.inject.Inject

/**
 * The fleet's push messages (Firebase Cloud Messaging), as the host hands them in: a new device token is
 * stored for the app to send to the server; a pushed offer ("bookId") or a rich message goes to BookStorage.
 */
class NotificationService : FirebaseMessagingService() {

    @Inject
    lateinit var repository: BookingRepository

    @Inject
    lateinit var bookStorage: BookStorage

    @Inject
    lateinit var gson: Gson

    override fun onCreate() {
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onNewToken(token: String) {
        repository.localSource.saveToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = gson.toJsonTree(message.data)
        AppLogger.log("NotificationService", "push", data.toString())
        if (message.data.containsKey("bookId")) {
            bookStorage.notifyBookReceived(repository.localSource, gson.fromJson(data, Book::class.java), true)
        } else {
            bookStorage.showRichNotification(gson.fromJson(data, NotificationPayload::class.java))
        }
    }
}
