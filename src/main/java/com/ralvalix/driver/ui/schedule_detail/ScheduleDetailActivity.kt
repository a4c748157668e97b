/*
 * Shows the details of one scheduled trip by placing an injected TripDetailsFragment into
 * R.id.contentFrame, with the up arrow enabled. createIntent carries the trip id and an integer
 * from value. onCreate adds the fragment after super.onCreate, and only when the frame is empty.
 */
package com.ralvalix.driver.ui.schedule_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.FragmentHelper
import unnamed.ScheduleDetailViewModel
import unnamed.TripDetailsFragment

class ScheduleDetailActivity : AppActivity2<ScheduleDetailViewModel>() {
    @JvmField
    val layoutId = R.layout.schedule_detail_act
    @JvmField
    @Inject
    var fragmentProvider: Lazy<TripDetailsFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override fun getViewModelClass(): Class<ScheduleDetailViewModel> {
        return ScheduleDetailViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    companion object {
        /**
         * tripId is stored as a String extra and from as an int extra; a reader needs the same
         * keys and matching types to get them back.
         */
        fun createIntent(context: Context, tripId: String, from: Int): Intent =
            Intent(context, ScheduleDetailActivity::class.java)
                .putExtra("tripId", tripId)
                .putExtra("from", from)

    }
}
