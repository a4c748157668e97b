/*
 * Hosts the location screen, placing the injected LocationFragment into contentFrame once and
 * using LocationViewModel; createIntent starts it with a des string.
 */
package com.ralvalix.driver.ui.location

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.LocationFragment
import unnamed.LocationViewModel

class LocationActivity : AppActivity2<LocationViewModel>() {

    @Inject @JvmField var fragmentProvider: Lazy<LocationFragment>? = null

    override fun getLayoutResId(): Int
        = R.layout.location_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped after recreation, when the fragment manager has already restored the fragment
        // into contentFrame.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            FragmentHelper.addFragmentToActivity(this, fragment, R.id.contentFrame)
        }
    }

    override fun getViewModelClass(): Class<LocationViewModel> {
        return LocationViewModel::class.java
    }

    companion object {
        private const val KEY_DE: String = "key_de"
        fun createIntent(context: Context, des: String): Intent {
            val intent = Intent(context, LocationActivity::class.java)
            // The value is stored under KEY_DE, so any code that reads it from this activity's
            // intent must use that same key.
            intent.putExtra(KEY_DE, des)
            return intent
        }
    }
}
