/*
 * Shows the schedule offer screen by placing an injected ScheduleOfferFragment into
 * R.id.contentFrame, with the up arrow enabled and OfferViewModel as the view model type.
 * createIntent stores the route under routeModel, and onCreate adds the fragment once after
 * super.onCreate.
 */
package com.ralvalix.driver.ui.schedule

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.FragmentHelper
import unnamed.OfferViewModel
import unnamed.RouteModel
import unnamed.ScheduleOfferFragment

class ScheduleActivity : AppActivity2<OfferViewModel>() {
    @JvmField
    val layoutId = R.layout.schedule_act

    @JvmField
    @Inject
    var fragmentProvider: Lazy<ScheduleOfferFragment>? = null
    override fun getViewModelClass(): Class<OfferViewModel> {
        return OfferViewModel::class.java
    }

    override fun getLayoutResId() = layoutId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    companion object {
        /**
         * routeModel may be null; putExtra then stores a null value under the key, so the reading
         * side must allow for a missing route.
         */
        fun createIntent(context: Context, routeModel: RouteModel?): Intent =
            Intent(context, ScheduleActivity::class.java)
                .putExtra("routeModel", routeModel)
    }
}
