/*
 * Shows the About screen, with AboutViewModel as the view model class and fragment_container as
 * the layout; onCreate puts a Dagger-provided AboutFragment into flContainer.
 */
package com.ralvalix.driver.ui.main.more.about

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import unnamed.AboutFragment
import unnamed.AboutViewModel
import unnamed.FragmentHelper
import javax.inject.Inject

class AboutActivity : AppActivity2<AboutViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<AboutFragment>? = null

    override fun getViewModelClass(): Class<AboutViewModel> {
        return AboutViewModel::class.java!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment1 = supportFragmentManager.findFragmentById(R.id.flContainer)

        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // taken from the provider only on first creation and no second instance is made.
        if (fragment1 == null) {
            val fragment = fragmentProvider?.get() as Fragment

            FragmentHelper.showFragment(this, fragment, R.id.flContainer)
        }
    }
    override fun getLayoutResId(): Int {
        return R.layout.fragment_container
    }

}
