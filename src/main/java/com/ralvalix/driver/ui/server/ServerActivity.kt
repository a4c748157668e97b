/*
 * Hosts an injected ServerFragment in the generic fragment_container layout, using its
 * R.id.flContainer frame rather than contentFrame. No up arrow is enabled and no createIntent
 * helper is defined.
 */
package com.ralvalix.driver.ui.server

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.FragmentHelper
import unnamed.ServerFragment
import unnamed.ServerViewModel

class ServerActivity : AppActivity2<ServerViewModel>() {

    @JvmField
    @Inject
    var fragmentProvider: Lazy<ServerFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on a fresh start; after recreation the fragment manager has
        // already restored it.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.flContainer)
        }
    }

    override fun getViewModelClass(): Class<ServerViewModel> {
        return ServerViewModel::class.java
    }

    override fun getLayoutResId() = R.layout.fragment_container
}
