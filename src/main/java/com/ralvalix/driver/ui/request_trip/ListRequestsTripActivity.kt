/*
 * Shows the list of trip requests for a route by placing an injected TripListFragment into
 * R.id.contentFrame. Unlike the other screens here, it enables no up arrow and sets no intent
 * flags. createIntent stores the RouteModel under ROUTE_MODEL, and onCreate adds the fragment once
 * after super.onCreate.
 */
package com.ralvalix.driver.ui.request_trip

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.FragmentHelper
import unnamed.ListRequestsTripViewModel
import unnamed.RouteModel
import unnamed.TripListFragment

class ListRequestsTripActivity : AppActivity2<ListRequestsTripViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<TripListFragment>? = null

    override fun getViewModelClass(): Class<ListRequestsTripViewModel> {
        return ListRequestsTripViewModel::class.java
    }

    override fun getLayoutResId() = R.layout.list_requests_trip_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The null check keeps a fragment restored after recreation from being added a second
        // time.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    companion object {
        fun createIntent(context: Context, routeModel: RouteModel): Intent {
            return Intent(context, ListRequestsTripActivity::class.java)
                .putExtra("ROUTE_MODEL", routeModel)
        }
    }
}
