/*
 * Hosts the documents list screen by placing an injected DocumentsFragment into the content frame
 * once the base activity has set up. When the activity is opened from a notification that carries
 * a campaign id, it reports that open through the view model.
 */
package com.ralvalix.driver.ui.documents

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.DocumentsFragment
import unnamed.DocumentsViewModel
import unnamed.addFragment

/**
 * Activity for showing Documents.
 */
class DocumentsActivity : AppActivity2<DocumentsViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<DocumentsFragment>? = null

    override fun getViewModelClass(): Class<DocumentsViewModel>
        = DocumentsViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.documents_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment manager restores saved fragments itself after rotation or process death, so
        // a new fragment is added only when the frame is empty; otherwise a duplicate would be
        // stacked.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            (fragmentProvider?.get() as Fragment).also { fragment ->
                addFragment(fragment = fragment, containerId = R.id.contentFrame)
            }
        }
        //track notification open
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) == true
        val campaignId = intent?.getStringExtra("campaignId")
        // Both conditions must hold: a flagged notification with a null or empty campaignId is not
        // reported, and neither is a campaignId sent without the flag.
        if (isFromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.trackNotify(campaignId)
        }
    }

}
