package com.ralvalix.driver.ui.bookings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import java.io.Serializable
import javax.inject.Inject
import unnamed.BooksFragment
import unnamed.BooksViewModel
import unnamed.FragmentHelper
import unnamed.PaymentCompletedDoneFragment

/**
 * Runs the active trip: hosts [BooksFragment], which pages through the bookings of the current
 * trip. The intent names the booking to select, an optional message for a just-completed booking,
 * an optional recipient order and an optional event to hand on to the pages.
 */
class BooksActivity : AppActivity2<BooksViewModel>() {
    @Inject
    lateinit var fragmentProvider: dagger.Lazy<BooksFragment>

    override fun getViewModelClass() = BooksViewModel::class.java

    override fun getLayoutResId() = R.layout.books_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the pages itself.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            showBooks(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        setIntent(intent)
        // A new booking or a completed one rebuilds the pages from the current state.
        showBooks(intent)
    }

    private fun showBooks(intent: Intent) {
        val bookId = intent.getStringExtra(EXTRA_BOOK_ID)
        val message = intent.getStringExtra(EXTRA_MESSAGE)
        val fragment = if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            fragmentProvider.get()
        } else {
            BooksFragment()
        }
        fragment.bookId = bookId
        fragment.selectedOrder =
            if (intent.hasExtra(EXTRA_ORDER)) intent.getIntExtra(EXTRA_ORDER, 0) else null
        // A message marks the booking as just completed, so its page shows the done screen.
        fragment.selectedBook =
            if (bookId != null && message != null) PaymentCompletedDoneFragment.CompleteModel(bookId, message) else null
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragmentToActivity(this, fragment, R.id.contentFrame)
        } else {
            supportFragmentManager.beginTransaction().replace(R.id.contentFrame, fragment).commit()
        }
        // The event reaches the pages once they are registered on the bus.
        val event = intent.getSerializableExtra(EXTRA_EVENT)
        if (event != null) {
            scheduleAction { bus.post(event) }
        }
    }

    companion object {
        private const val EXTRA_BOOK_ID = "bookId"
        private const val EXTRA_MESSAGE = "message"
        private const val EXTRA_ORDER = "order"
        private const val EXTRA_EVENT = "event"

        /**
         * [bookId] is the booking (or trip) to select, [message] the text for a completed booking
         * and [order] the recipient order of a delivery to select.
         */
        fun createIntent(context: Context, bookId: String?, message: String? = null, order: Int? = null): Intent {
            val intent = Intent(context, BooksActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_BOOK_ID, bookId)
            if (message != null) intent.putExtra(EXTRA_MESSAGE, message)
            if (order != null) intent.putExtra(EXTRA_ORDER, order)
            return intent
        }

        /**
         * As [createIntent], with an event that the pages receive on the bus once shown.
         */
        fun getIntentWithEvent(context: Context, bookId: String?, message: String?, event: Serializable?): Intent =
            createIntent(context, bookId, message).putExtra(EXTRA_EVENT, event)
    }
}
