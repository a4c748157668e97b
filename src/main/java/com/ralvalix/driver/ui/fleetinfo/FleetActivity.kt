/*
 * Hosts the fleet screen: it uses the fleetcode_act layout, names FleetViewModel as its view model
 * class, and on first creation hands the injected FleetFragment to FragmentHelper for
 * contentFrame.
 */
package com.ralvalix.driver.ui.fleetinfo

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.FleetFragment
import unnamed.FleetViewModel

class FleetActivity : AppActivity2<FleetViewModel>() {

    @Inject @JvmField var fragmentProvider: Lazy<FleetFragment>? = null

    override fun getLayoutResId(): Int = R.layout.fleetcode_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager has already restored a fragment into contentFrame,
        // so adding only when the container is empty avoids a second copy; fragmentProvider must
        // be injected by now, or the cast of null throws.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            FragmentHelper.addFragmentToActivity(this, fragment, R.id.contentFrame)
        }
    }

    override fun getViewModelClass(): Class<FleetViewModel> {
        return FleetViewModel::class.java
    }
}
