/*
 * Shows the terms screen: onCreate places the injected fragment into the content frame once, and
 * the overrides give the view model class and layout.
 */
package com.ralvalix.driver.ui.term

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.TermFragment
import unnamed.TermViewModel
import unnamed.replaceFragmentInActivity

internal class TermActivity : AppActivity2<TermViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<TermFragment>? = null
    override fun getViewModelClass() = TermViewModel::class.java

    override fun getLayoutResId() = R.layout.term_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // This is skipped when the fragment manager has already restored a fragment there after
        // recreation, which avoids a second copy.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // Get the fragment
            val fragment = fragmentProvider?.get() as Fragment
            replaceFragmentInActivity(fragment, R.id.contentFrame)
        }
    }
}
