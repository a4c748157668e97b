/*
 * Shows the shift screen with ShiftViewModel and the shift_act layout; onCreate places the
 * injected ShiftFragment into flContainer on first creation.
 */
package com.ralvalix.driver.ui.main.more.setting.shift

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import unnamed.FragmentHelper
import unnamed.ShiftFragment
import unnamed.ShiftViewModel
import javax.inject.Inject

class ShiftActivity : AppActivity2<ShiftViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<ShiftFragment>? = null

    override fun getViewModelClass(): Class<ShiftViewModel> {
        return ShiftViewModel::class.java!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment1 = supportFragmentManager.findFragmentById(R.id.flContainer)

        // A null result means first creation; on recreation the restored fragment is kept and the
        // Lazy provider is not touched.
        if (fragment1 == null) {
            val fragment = fragmentProvider?.get() as Fragment

            FragmentHelper.showFragment(this, fragment, R.id.flContainer)
        }
    }
    override fun getLayoutResId(): Int {
        return R.layout.shift_act
    }

}
