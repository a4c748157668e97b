/*
 * Hosts the events screen by adding an injected EventsFragment to the content frame. When the
 * activity is launched from a notification with a campaignId, it passes that id to the view model
 * for tracking.
 */
package com.ralvalix.driver.ui.events

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.EventsFragment
import unnamed.EventsViewModel
import unnamed.addFragment

/**
 * Activity for showing Events.
 */
class EventsActivity : AppActivity2<EventsViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<EventsFragment>? = null

    override fun getViewModelClass(): Class<EventsViewModel>
        = EventsViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.events_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adding only into an empty frame stops duplicate fragments after configuration changes.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            (fragmentProvider?.get() as Fragment).also { fragment ->
                addFragment(fragment = fragment, containerId = R.id.contentFrame)
            }
        }
        //track notification open
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) == true
        val campaignId = intent?.getStringExtra("campaignId")
        // A missing campaignId, or one that is empty, is skipped even when is_from_notification is
        // true.
        if (isFromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.trackNotify(campaignId)
        }
    }

}
