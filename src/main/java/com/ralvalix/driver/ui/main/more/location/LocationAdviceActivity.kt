/*
 * Shows the location advice screen: onCreate and onNewIntent both pass the LocationAdviceFragment
 * from the Dagger Lazy to FragmentHelper for flContainer, and onResume records in BookStorage that
 * the advice was shown. Lazy.get yields the same instance on each call, so a new intent hands back
 * the provider's own fragment.
 */
package com.ralvalix.driver.ui.main.more.location

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import unnamed.BookStorage
import unnamed.FragmentHelper
import unnamed.InjectableComponent
import unnamed.LocationAdviceFragment
import javax.inject.Inject

class LocationAdviceActivity : AppActivity2<InjectableComponent>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<LocationAdviceFragment>? = null

    override fun getViewModelClass(): Class<InjectableComponent> {
        return InjectableComponent::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment1 = supportFragmentManager.findFragmentById(R.id.flContainer)

        // Skips creation when the fragment manager has restored one after recreation, so only a
        // first launch builds a fragment here.
        if (fragment1 == null) {
            val fragment = fragmentProvider?.get() as Fragment

            FragmentHelper.showFragment(this, fragment, R.id.flContainer)
        }
    }
    /**
     * Runs when a new launch reaches this existing instance; unlike onCreate, it does not check
     * flContainer first.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val fragment = fragmentProvider?.get() as Fragment
        FragmentHelper.showFragment(this, fragment, R.id.flContainer)
    }
    override fun onResume() {
        super.onResume()
        // Set on every resume, so the flag reads true once this screen has been in front.
        BookStorage.setLocationAdviceShown(true)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_container
    }
}
