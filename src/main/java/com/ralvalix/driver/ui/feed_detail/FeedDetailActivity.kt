/*
 * Shows a single feed item only when the view model reports it is available. In that case the
 * injected FeedDetailFragment fills the content frame, a service is started if it is not already
 * running, and a notification open carrying a campaignId is tracked. If the feed is not available,
 * the activity launches LauncherActivity and finishes itself. Intents delivered later to the
 * existing instance go through onNewIntent, which hands any ShareModel to the view model.
 */
package com.ralvalix.driver.ui.feed_detail

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FeedDetailFragment
import unnamed.FeedDetailViewModel
import unnamed.ShareModel
import unnamed.addFragment

/**
 * Activity for showing a feed detail; goes back to the launcher when the feed is not available.
 */
class FeedDetailActivity : AppActivity2<FeedDetailViewModel>() {

    override fun getViewModelClass(): Class<FeedDetailViewModel>
        = FeedDetailViewModel::class.java

    override fun getLayoutResId(): Int
        = R.layout.feed_detail_act

    @Inject
    @JvmField
    var fragmentProvider: Lazy<FeedDetailFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // viewModel!! throws if the base onCreate left the view model unset, so this check must
        // stay after super.onCreate.
        if (viewModel!!.isFeedAvailable()) {
            if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
                (fragmentProvider?.get() as Fragment).also { fragment ->
                    addFragment(fragment = fragment, containerId = R.id.contentFrame)
                }
            }
            startServiceIfNotRunning()
            //track notification open
            val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) == true
            val campaignId = intent?.getStringExtra("campaignId")
            if (isFromNotification && !campaignId.isNullOrEmpty()) {
                viewModel?.trackNotify(campaignId)
            }
        } else {
            // Calling finish() right after starting the launcher removes this activity, so Back
            // does not return to a detail screen with no fragment in it.
            startActivity(Intent(applicationContext, LauncherActivity::class.java))
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only a Serializable "shareModel" extra that is a ShareModel is handled; a missing extra
        // or any other type becomes null and is ignored. Because setIntent is not called here, the
        // intent property still returns the original launch intent.
        val shareInfo: ShareModel? =
                intent?.getSerializableExtra("shareModel") as? ShareModel
        if (shareInfo != null) {
            viewModel!!.handleShare(shareInfo, this)
        }
    }

    companion object {
    }
}
