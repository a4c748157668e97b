/*
 * Displays marketplace booking details. The intent built by Navigator carries a Book under "book",
 * and getBookFromIntent casts it back out for code that reads the intent. The detail fragment is
 * added to flContainer only when that container is still empty.
 */
package com.ralvalix.driver.ui.marketplace_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import javax.inject.Inject
import unnamed.Book
import unnamed.FragmentHelper
import unnamed.MarketPlaceDetailFragment
import unnamed.MarketPlaceDetailViewModel

class MarketPlaceDetailActivity : AppActivity2<MarketPlaceDetailViewModel>() {

    private val layoutId
        get() = R.layout.market_place_detail_act

    @Inject
    lateinit var fragmentProvider: dagger.Lazy<MarketPlaceDetailFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container id here is flContainer, so the layout returned by getLayoutResId must
        // declare that id for the add to work.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            val fragment = fragmentProvider.get()
            FragmentHelper.addFragmentToActivity(
                this,
                fragment,
                R.id.flContainer
            )
        }
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun getViewModelClass(): Class<MarketPlaceDetailViewModel> {
        return MarketPlaceDetailViewModel::class.java
    }

    companion object Navigator {
        /**
         * The unchecked cast throws if the "book" extra is missing or holds another type, so only
         * intents built by createIntent should be passed in.
         */
        fun getBookFromIntent(intent: Intent): Book {
            return intent.getSerializableExtra("book") as Book
        }

        fun createIntent(context: Context,book: Book): Intent {
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen, and CLEAR_TOP
            // removes activities above an existing instance.
            return Intent(context, MarketPlaceDetailActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .also {
                    it.putExtra("book",book)

                }
        }
    }
}
