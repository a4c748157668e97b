/*
 * Hosts the trip detail screen. On first creation it puts a lazily injected
 * BookReservationDetailFragment into contentFrame, and its companion builds the launch intent that
 * carries the booking id. The layout and view-model type come from the overrides that the
 * AppActivity2 base declares.
 */
package com.ralvalix.driver.ui.trip_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.BookReservationDetailFragment
import unnamed.FragmentHelper
import unnamed.TripDetailViewModel

class TripDetailActivity : AppActivity2<TripDetailViewModel>() {

    /**
     * Dagger's Lazy builds the fragment only when get() is called. That call happens only in the
     * empty-frame branch, so no fragment is built when one is restored.
     */
    @Inject
    @JvmField
    var tripDetailFragmentProvider: Lazy<BookReservationDetailFragment>? = null

    private val layoutId: Int = R.layout.trip_detail_act

    override fun getLayoutResId(): Int = layoutId

    override fun getViewModelClass(): Class<TripDetailViewModel> =
        TripDetailViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)

        // After a configuration change the fragment manager restores the fragment already in
        // contentFrame. Adding only when the frame is empty keeps a second copy from being stacked
        // on top.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            tripDetailFragmentProvider.let {
                FragmentHelper.addFragment(this, it?.get() as Fragment, R.id.contentFrame)
            }
        }
    }

    companion object {
        /**
         * setFlags replaces any earlier flags before CLEAR_TOP is added. The booking id may be
         * null and travels under "eventAssignReservation", a key that readers must match exactly.
         */
        fun createIntent(
            context: Context, bookId: String?
        ): Intent = Intent(context, TripDetailActivity::class.java)
            .putExtra("eventAssignReservation", bookId)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
}
