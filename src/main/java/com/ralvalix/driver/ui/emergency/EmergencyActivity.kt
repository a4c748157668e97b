/*
 * Hosts the emergency screen by adding an injected EmergencyFragment into the content frame unless
 * a restored one is already there. If the launch intent marks a notification open and carries a
 * non-empty campaignId, the view model records that open.
 */
package com.ralvalix.driver.ui.emergency

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.EmergencyFragment
import unnamed.EmergencyViewModel
import unnamed.addFragment

/**
 * Activity for showing the emergency screen.
 */
class EmergencyActivity : AppActivity2<EmergencyViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<EmergencyFragment>? = null

    override fun getViewModelClass(): Class<EmergencyViewModel>
        = EmergencyViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.emergency_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This guard keeps a restored fragment after recreation instead of adding a second
        // instance on top of it.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            (fragmentProvider?.get() as Fragment).also { fragment ->
                addFragment(fragment = fragment, containerId = R.id.contentFrame)
            }
        }
        //track notification open
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) == true
        val campaignId = intent?.getStringExtra("campaignId")
        // Tracking runs on every onCreate, so a recreated activity whose intent still holds these
        // extras reports the same open again.
        if (isFromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.trackNotify(campaignId)
        }
    }

}
