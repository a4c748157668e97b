/*
 * Hosts the screen for adding or editing a single emergency contact, backed by ContactViewModel.
 * Callers build the launch intent with createIntent, which stores the contact under the "contact"
 * extra. onCreate then inserts the injected EmergencyAddFragment into the content frame, unless a
 * fragment was already restored there.
 */
package com.ralvalix.driver.ui.emergency.add

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.ContactViewModel
import unnamed.EmergencyAddFragment
import unnamed.EmergencyContact
import unnamed.addFragment

/**
 * Activity to add/modify an Emergency Contact.
 */
class EmergencyAddActivity : AppActivity2<ContactViewModel>() {

    /**
     * Lazy defers creating the fragment until onCreate actually needs one, so a recreated activity
     * does not build an unused instance.
     */
    @Inject
    @JvmField
    var fragmentProvider: Lazy<EmergencyAddFragment>? = null

    override fun getViewModelClass(): Class<ContactViewModel>
        = ContactViewModel::class.java

    override fun getLayoutResId(): Int
        = R.layout.emergency_add_act

    companion object {

        /**
         * Use this function to start this activity from elsewhere.
         */
        fun createIntent(
            context: Context,
            emergencyContact: EmergencyContact
        ): Intent {
            val intent = Intent(context, EmergencyAddActivity::class.java)
            // The contact is a required, non-null parameter, so every intent built here carries
            // one. Unlike DocumentDetailActivity.createIntent, no launch flags are set.
            intent.putExtra("contact", emergencyContact)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check is skipped on recreation when the frame already holds the restored fragment.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            (fragmentProvider?.get() as Fragment).also { fragment ->
                addFragment(fragment = fragment, containerId = R.id.contentFrame)
            }
        }
    }
}
