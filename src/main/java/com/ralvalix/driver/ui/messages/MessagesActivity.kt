/*
 * Opens the messages screen for a booking. onCreate first makes sure a service is running, turns
 * on the up button, and then adds the injected messages fragment to contentFrame if none is there.
 * The Navigator passes a nullable bookId under "bookId".
 */
package com.ralvalix.driver.ui.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.MessagesFragment
import unnamed.MessagesViewModel

class MessagesActivity : AppActivity2<MessagesViewModel>() {

    private val layoutId
        get() = R.layout.messages_act

    override fun getViewModelClass() = MessagesViewModel::class.java

    @Inject
    lateinit var fragmentProvider: dagger.Lazy<MessagesFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These two calls run on every creation, including recreation, because they sit before the
        // fragment check.
        startServiceIfNotRunning()
        setHomeAsUpEnabled(true)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider.get()
            FragmentHelper.addFragmentToActivity(
                this,
                fragment,
                R.id.contentFrame
            )
        }
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    companion object Navigator {
        fun createIntent(context: Context, bookId: String?) =
            Intent(context, MessagesActivity::class.java).putExtra("bookId", bookId).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
}
