/*
 * Shows the settings screen with MoreSettingViewModel; onCreate adds the injected SettingFragment
 * to flContainer on first creation and, for launches from a notification, passes the campaignId to
 * trackNotify.
 */
package com.ralvalix.driver.ui.main.more.setting

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import unnamed.FragmentHelper
import unnamed.MoreSettingViewModel
import unnamed.SettingFragment
import javax.inject.Inject

class SettingActivity: AppActivity2<MoreSettingViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<SettingFragment>? = null

    override fun getViewModelClass(): Class<MoreSettingViewModel> {
        return MoreSettingViewModel::class.java!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment1 = supportFragmentManager.findFragmentById(R.id.flContainer)

        // A restored fragment is kept after recreation rather than replaced by a new instance.
        if (fragment1 == null) {
            val fragment = fragmentProvider?.get() as Fragment

            FragmentHelper.showFragment(this, fragment, R.id.flContainer)
        }
        // Report the campaign when the screen was opened from a notification
        val fromNotification = intent?.getBooleanExtra("is_from_notification", false) == true
        val campaignId = intent?.getStringExtra("campaignId")
        // Example: is_from_notification true with campaignId "42" tracks "42"; the same flag with
        // an empty campaignId, or a missing flag, skips tracking.
        if (fromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.trackNotify(campaignId)
        }
    }
    override fun getLayoutResId(): Int {
        return R.layout.fragment_container
    }

}
