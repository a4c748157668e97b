/*
 * Shows the marketplace filter screen with DispatchViewModel: callers build the launch intent with
 * createIntent, which stores the FilterArgs under the extra FilterModel, and onCreate enables the
 * up button and places the injected MarketplaceFilterFragment into contentFrame on first creation.
 */
package com.ralvalix.driver.ui.main.mytrips.nearby.filter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import unnamed.DispatchViewModel
import unnamed.FilterArgs
import unnamed.FragmentHelper
import unnamed.MarketplaceFilterFragment
import javax.inject.Inject

class MarketFilterActivity : AppActivity2<DispatchViewModel>() {


    @JvmField
    @Inject
    var fragmentProvider: Lazy<MarketplaceFilterFragment>? = null

    private val layoutResId: Int = R.layout.market_filter_act

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun getViewModelClass(): Class<DispatchViewModel> {
        return DispatchViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment

            FragmentHelper.showFragment(this, fragment, R.id.contentFrame)
        }
    }

    /**
     * Whatever reads the filter back has to use the same FilterModel key that createIntent writes.
     */
    companion object Launcher {
        fun createIntent(context: Context, model: FilterArgs): Intent {
            val intent = Intent(context, MarketFilterActivity::class.java)
            intent.putExtra("FilterModel", model)
            // With CLEAR_TOP, if a filter screen is already in the task, the activities above it
            // are closed rather than a second filter screen being stacked on top.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }

    }



}
