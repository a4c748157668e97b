/*
 * Runs the preferred-route flow as steps driven by RouteViewModel.step. Each step change adds that
 * step's fragment, and a back press at step 1 goes to the view model instead of closing the
 * screen. The toolbar home button takes the same back path. On first launch the activity adds the
 * injected default fragment, and if the intent carries a ScheduleItem under "route", it passes
 * that item to selectRoute.
 */
package com.ralvalix.driver.ui.preferred

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.PreferredCreateRouteFragment
import unnamed.PreferredFragment
import unnamed.RouteViewModel
import unnamed.ScheduleItem
import androidx.lifecycle.Observer

class PreferredActivity : AppActivity2<RouteViewModel>() {

    @Inject
    lateinit var defaultFragmentProvider: Lazy<PreferredFragment>

    /**
     * At step 1 the view model decides what back means. Any other step, including a null step,
     * falls through to the normal back behaviour.
     */
    override fun onBackPressed() {
        val step = viewModel!!.step.value
        if (step == 1) {
            viewModel!!.navigateBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every step change adds a new fragment: 0 adds PreferredFragment and 1 adds
        // PreferredCreateRouteFragment. Other values add nothing.
        // On recreation the restored fragment already shows the current step, so its redelivery is skipped.
        var skipRedelivery = savedInstanceState != null && viewModel!!.step.value != null
        viewModel!!.step.observe(this, Observer {
            if (skipRedelivery) {
                skipRedelivery = false
                return@Observer
            }
            when (it) {
                0 -> {
                    FragmentHelper.addFragment(this, PreferredFragment(), R.id.contentFrame)
                }
                1 -> {
                    FragmentHelper.addFragment(this, PreferredCreateRouteFragment(), R.id.contentFrame)
                }
            }
        })
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            with(defaultFragmentProvider.get() as Fragment) {
                FragmentHelper.addFragment(this@PreferredActivity,
                        this,
                        R.id.contentFrame)
            }
            // A route picked on the intercity page goes straight to its create step.
            (intent.getSerializableExtra("route") as? ScheduleItem)?.let { viewModel!!.selectRoute(it) }
        }
    }

    override fun getViewModelClass(): Class<RouteViewModel> = RouteViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.preferred_act

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Sends the toolbar up button through onBackPressed so it follows the same step rule.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * The route travels as a Serializable extra, and onCreate reads it only when contentFrame
         * is still empty.
         */
        fun createIntent(context: Context, route: ScheduleItem): Intent =
            Intent(context, PreferredActivity::class.java).putExtra("route", route)
    }

}
