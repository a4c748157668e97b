/*
 * Runs once when a direct offer's interval ends. It deletes the book only if its status is still
 * 1. It then always lowers the ringtone count, stops the ringtone and cancels the fixed-id offer
 * notification. A null bookId throws.
 */
package unnamed

import android.app.NotificationManager
import io.reactivex.functions.Consumer

class RequestTimeoutConsumer(private val dbSource: DBSource, private val book: Book,
                             private val manager: NotificationManager): Consumer<Long> {
    override fun accept(time: Long) {
        // delete book if still pending when the offer interval ends
        val bookFound = dbSource.getBook(book.bookId!!)
        if (bookFound != null && bookFound.status == 1) {
            //remove pending
            dbSource.deleteBook(bookFound.bookId!!)
        }
        RingtonePrefs.decreaseNumberBook()
        RingtonePrefs.stopRingTone()
        manager.cancel("direct_tag", 108722430)
    }
}
