/*
 * Runs as the entry screen: it drops a redundant launcher start, then runs StartupHelper setup,
 * starts LauncherViewModel and adds LauncherFragment to contentFrame. Location readiness reported
 * through onLocationReady goes to that same fragment instance.
 */
package com.ralvalix.driver.ui.launcher

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.LauncherFragment
import unnamed.LauncherViewModel
import unnamed.StartupHelper

class LauncherActivity : AppActivity2<LauncherViewModel>() {

    @Inject @JvmField var fragmentProvider: Lazy<LauncherFragment>? = null

    override fun getLayoutResId(): Int = R.layout.launch_act

    override fun onLocationReady() {
        // Calling get() here creates the fragment if onCreate has not yet done so; otherwise it
        // returns the instance already placed in contentFrame.
        fragmentProvider?.get()?.handleLocationReady()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started again from the launcher while the app's task already exists
        if (!isTaskRoot) {
            val intent = getIntent()
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                action != null && action == Intent.ACTION_MAIN) {
                finish()
                // Returning before setup keeps the finished duplicate from running StartupHelper
                // or starting the view model.
                return
            }
        }
        StartupHelper.setUp(this, getSettings())
        // getViewModel() must return non-null after super.onCreate, or the !! throws.
        getViewModel()!!.start()
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            FragmentHelper.addFragmentToActivity(this, fragment, R.id.contentFrame)
        }
    }

    override fun getViewModelClass(): Class<LauncherViewModel> {
        return LauncherViewModel::class.java
    }
}
