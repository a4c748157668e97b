/*
 * Shows a calendar screen by placing an injected CalendarFragment into R.id.contentFrame, with the
 * up arrow enabled. It shares OfferViewModel as its view model type with the schedule screen.
 * createIntent passes a nested departure map and a selected date, and onCreate adds the fragment
 * once after super.onCreate.
 */
package com.ralvalix.driver.ui.schedule.calendar

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R

import dagger.Lazy

import java.util.Date
import java.util.HashMap

import javax.inject.Inject

import unnamed.CalendarFragment
import unnamed.FragmentHelper
import unnamed.OfferViewModel

class CalendarActivity : AppActivity2<OfferViewModel>() {

    @JvmField
    val layoutId = R.layout.calendar_act

    @JvmField
    @Inject
    var fragmentProvider: Lazy<CalendarFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override fun getViewModelClass(): Class<OfferViewModel> {
        return OfferViewModel::class.java
    }


    companion object {
        /**
         * Both extras go through the Serializable overload of putExtra, since HashMap and Date are
         * Serializable. The map's keys and values must be Serializable too, and either argument
         * may be null.
         */
        fun createIntent(context: Context, departure: HashMap<Any, HashMap<Any, Any>>?, selectDate: Date?): Intent =
            Intent(context, CalendarActivity::class.java)
                .putExtra("departure", departure).putExtra("selectDate", selectDate)

    }

    override fun getLayoutResId(): Int = layoutId

}
