/*
 * Hosts the trip history screen around one injected HistoryFragment in contentFrame, backed by
 * ReceiptViewModel. createIntent builds the launch intent, onCreate adds the fragment only when
 * the container is empty, and onNewIntent passes the fragment to FragmentHelper again whenever a
 * new intent reaches this instance.
 */
package com.ralvalix.driver.ui.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.HistoryFragment
import unnamed.ReceiptViewModel

class HistoryActivity : AppActivity2<ReceiptViewModel>() {

    @Inject @JvmField var fragmentProvider: Lazy<HistoryFragment>? = null

    override fun getLayoutResId(): Int = R.layout.history_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            FragmentHelper.addFragmentToActivity(this, fragment, R.id.contentFrame)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // dagger.Lazy returns the same instance from every get(), so this passes the fragment
        // already created in onCreate, not a new one.
        val fragment = fragmentProvider?.get() as Fragment
        FragmentHelper.addFragmentToActivity(this, fragment, R.id.contentFrame)
    }

    override fun getViewModelClass(): Class<ReceiptViewModel> {
        return ReceiptViewModel::class.java
    }

    companion object {
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, HistoryActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities that sit above an existing
            // HistoryActivity in the task.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }
}
