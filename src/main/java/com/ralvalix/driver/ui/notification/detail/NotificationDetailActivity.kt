/*
 * Shows one notification's detail screen. It keeps the Notification passed in the intent, hosts a
 * single injected detail fragment in flContainer, and reports a campaign to the view model when
 * the screen is opened from a notification that has a campaign id.
 */
package com.ralvalix.driver.ui.notification.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.NotificationDetailFragment
import unnamed.NotificationDetailViewModel
import unnamed.Notification

class NotificationDetailActivity :  AppActivity2<NotificationDetailViewModel>() {

    /**
     * Hosted code can read this, but it is set only in onCreate. The safe cast leaves it null when
     * the extra is missing or is not a Notification.
     */
    var notification: Notification? = null
        private set

    @Inject lateinit var detailFragmentProvider: Lazy<NotificationDetailFragment>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notification = intent.getSerializableExtra("new_notification") as? Notification

        // After recreation the fragment manager has already restored the fragment, so this is
        // skipped and the screen never gets a second copy.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null){
            with(detailFragmentProvider.get() as Fragment){
                FragmentHelper.addFragment(this@NotificationDetailActivity,
                    this,
                    R.id.flContainer)
            }
        }
        //handle the notification
        val isNotification = intent?.getBooleanExtra("is_from_notification", false)
        val campaignId = intent?.getStringExtra("campaignId")
        // isNotification is a nullable Boolean, so comparing it with true treats a null intent or
        // a missing flag as false. createIntent sets neither of these extras, so only launchers
        // that add them cause tracking.
        if (isNotification==true && !campaignId.isNullOrEmpty()){
            viewModel?.trackNotify(campaignId)
        }
    }

    companion object {
        fun createIntent(context: Context, notification: Notification): Intent {
            return with(Intent(context,NotificationDetailActivity::class.java)){
                putExtra("new_notification", notification)
                this
            }
        }
    }

    override fun getViewModelClass(): Class<NotificationDetailViewModel> =
        NotificationDetailViewModel::class.java

    override fun getLayoutResId(): Int  = R.layout.fragment_container
}
