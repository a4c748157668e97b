/*
 * Shows the profile screen: onCreate puts the injected ProfileFragment into flContainer unless one
 * was restored, then reports a notification campaign through ProfileViewModel.trackNotify when the
 * launch intent carries both the notification flag and a campaign id.
 */
package com.ralvalix.driver.ui.main.more.profile

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import unnamed.FragmentHelper
import unnamed.ProfileFragment
import unnamed.ProfileViewModel
import javax.inject.Inject

class ProfileActivity: AppActivity2<ProfileViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<ProfileFragment>? = null

    override fun getViewModelClass(): Class<ProfileViewModel> {
        return ProfileViewModel::class.java!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment1 = supportFragmentManager.findFragmentById(R.id.flContainer)

        if (fragment1 == null) {
            val fragment = fragmentProvider?.get() as Fragment

            FragmentHelper.showFragment(this, fragment, R.id.flContainer)
        }
        // Report the campaign when the screen was opened from a notification
        val fromNotification = intent?.getBooleanExtra("is_from_notification", false) == true
        val campaignId = intent?.getStringExtra("campaignId")
        // Both conditions must hold, so a true is_from_notification with a null or empty
        // campaignId, or a campaignId without the flag, tracks nothing. This sits outside the
        // fragment check, so recreation with the same intent reports again.
        if (fromNotification && !campaignId.isNullOrEmpty()) {
            getViewModel()?.trackNotify(campaignId)
        }
    }
    override fun getLayoutResId(): Int {
        return R.layout.fragment_container
    }

}
