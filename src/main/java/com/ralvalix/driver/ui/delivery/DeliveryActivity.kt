/*
 * Shows the delivery screen for one Book. createIntent stores the book as a serializable "book"
 * extra, getBookFromIntent reads it back, and onCreate puts the injected delivery fragment into
 * contentFrame once.
 */
package com.ralvalix.driver.ui.delivery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.Book
import unnamed.DeliveryFragment
import unnamed.DeliveryViewModel
import unnamed.FragmentHelper

class DeliveryActivity : AppActivity2<DeliveryViewModel>() {

    @JvmField
    @Inject
    var fragmentProvider: Lazy<DeliveryFragment>? = null

    companion object {
        /**
         * The extra is cast straight to a non-null Book, so an intent without a "book" extra makes
         * this throw instead of returning null.
         */
        fun getBookFromIntent(intent: Intent): Book {
           return intent.getSerializableExtra("book") as Book
        }

        fun createIntent(context: Context, book: Book): Intent {
            val intent = Intent(context, DeliveryActivity::class.java)
            // NEW_TASK lets the screen be started from a context that is not an activity. The
            // added CLEAR_TOP clears activities stacked above an existing instance.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("book",book)
            return intent
        }
    }

    override fun getViewModelClass(): Class<DeliveryViewModel> {
        return DeliveryViewModel::class.java
    }

    private val layoutRes = R.layout.delivery_act
    override fun getLayoutResId(): Int {
        return layoutRes
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Skipped when the fragment manager has already restored a fragment into the container.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }
}
