/*
 * Shows ringtone selection: RingtoneViewModel is the view model class, ringtone_act the layout,
 * and onCreate places the injected RingtoneSelectFragment into contentFrame.
 */
package com.ralvalix.driver.ui.main.more.setting.ringtone

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import unnamed.FragmentHelper
import unnamed.RingtoneSelectFragment
import unnamed.RingtoneViewModel
import javax.inject.Inject

class RingtoneActivity : AppActivity2<RingtoneViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<RingtoneSelectFragment>? = null


    override fun getViewModelClass(): Class<RingtoneViewModel> {
        return RingtoneViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a first creation builds the fragment; after recreation the fragment manager has
        // already restored the previous one in contentFrame.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment

            FragmentHelper.showFragment(this, fragment, R.id.contentFrame)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.ringtone_act
    }
}
