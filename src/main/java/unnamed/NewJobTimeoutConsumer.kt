/*
 * Runs once when a group offer's interval ends. It deletes the stored book only if its status is
 * still 0 or 1, then removes the pending id. It stops the ringtone once no ids remain and cancels
 * the per-book notification.
 */
package unnamed

import android.app.NotificationManager
import io.reactivex.functions.Consumer

class NewJobTimeoutConsumer(private val dbSource: DBSource, private val bookId: String,
                            private val manager: NotificationManager, private val book: Book): Consumer<Long> {
    override fun accept(time: Long) {
        // still No action from Driver
        val bookFound = dbSource.getBook(bookId)
        if (bookFound != null && bookFound.status in arrayOf(1, 0)) {
            dbSource.deleteBook(bookId)
        }
        BookStorage.removeBookId(bookId)
        BookStorage.clearNotificationsIfIdle()
        //clear notification
        manager.cancel("direct_tag", book.hashCode())
    }
}
