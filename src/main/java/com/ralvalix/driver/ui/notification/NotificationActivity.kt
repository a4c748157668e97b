/*
 * Shows notifications by adding an injected fragment to flContainer inside the fragment_container
 * layout, but only while that container is empty, so a restored instance keeps its fragment. There
 * is no Navigator here, so callers build the intent to start this screen themselves.
 */
package com.ralvalix.driver.ui.notification

import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.NotificationFragment
import unnamed.NotificationViewModel

class NotificationActivity : AppActivity2<NotificationViewModel>() {
    @Inject
    lateinit var fragmentProvider: dagger.Lazy<NotificationFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            val fragment = fragmentProvider.get()
            FragmentHelper.addFragmentToActivity(
                this,
                fragment,
                R.id.flContainer
            )
        }
    }

    override fun getViewModelClass() = NotificationViewModel::class.java

    override fun getLayoutResId() = R.layout.fragment_container
}
