/*
 * Shows the license plate screen: onCreate sets the title from the license_plate string, then puts
 * the injected LicensePlateFragment into contentFrame of license_plate_act when no fragment is
 * there yet.
 */
package com.ralvalix.driver.ui.main.more.setting.license_plate

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import unnamed.FragmentHelper
import unnamed.LicensePlateFragment
import unnamed.LicensePlateViewModel
import javax.inject.Inject

class LicensePlateActivity : AppActivity2<LicensePlateViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<LicensePlateFragment>? = null

    override fun getViewModelClass(): Class<LicensePlateViewModel> {
        return LicensePlateViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.license_plate)
        // Uses contentFrame, the container id for this layout, not flContainer; the lookup and the
        // showFragment call must name the same id, or every creation would add another fragment.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment

            FragmentHelper.showFragment(this, fragment, R.id.contentFrame)
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.license_plate_act
    }

}
