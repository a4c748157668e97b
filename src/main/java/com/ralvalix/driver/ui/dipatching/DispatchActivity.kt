/*
 * Shows a dispatch screen for one booking that can appear over the lock screen and wake the
 * display. onCreate stores the "bookId" extra, logs it through postNotification, and adds the
 * injected fragment to contentFrame when that container is empty. onNewIntent logs the incoming id
 * and compares it with the stored one before touching fragments. The companion factory writes the
 * id under the same "bookId" key that both callbacks read.
 */
package com.ralvalix.driver.ui.dipatching

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import org.json.JSONObject
import unnamed.AppLogger
import unnamed.DispatchFragment
import unnamed.DispatchViewModel
import unnamed.FragmentHelper

class DispatchActivity : AppActivity2<DispatchViewModel>() {

    companion object IntentFactory {
        //used for building Intent
        fun createIntent(context: Context, bookId: String?): Intent {
            return Intent(context, DispatchActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("bookId", bookId)
        }

        /**
         * Sets no task flags and adds an "isGroup" extra next to the booking id.
         */
        fun createGroupIntent(context: Context, bookId: String?, isGroup: Boolean): Intent {
            return Intent(context, DispatchActivity::class.java)
                .putExtra("bookId", bookId)
                .putExtra("isGroup", isGroup)
        }
    }

    /**
     * The Lazy wrapper creates the fragment on the first get(); if the field is still null, the
     * cast of null to Fragment throws.
     */
    @Inject
    @JvmField
    var fragmentProvider: Lazy<DispatchFragment>? = null
    /**
     * Set once in onCreate and compared in onNewIntent, which does not overwrite it.
     */
    var bookId: String? = null

    /**
     * Packs the message and id into a JSONObject for the logger, and swallows every Throwable so
     * logging cannot break the lifecycle callbacks.
     */
    fun postNotification(bookId: String?, message: String?) {
        try {
            var json: JSONObject = JSONObject()
            json.put("message", message)
            json.put("bookId", bookId)
            AppLogger.log("NotificationService", "rqJob", json)
        } catch (e: Throwable) {

        }
    }

    override fun getViewModelClass(): Class<DispatchViewModel> {
        return DispatchViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return R.layout.dispatch_act
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startServiceIfNotRunning()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Android 8.1 and newer use the activity methods, while older versions fall back to window
        // flags with the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // The system is asked to dismiss the keyguard only when it is locked.
            if (keyguardManager.isKeyguardLocked) {
                keyguardManager.requestDismissKeyguard(this, KeyguardDismissCallback())
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }

        bookId = intent?.getStringExtra("bookId")
        postNotification(bookId, "book show dispatch")
        // After recreation the fragment manager restores the earlier fragment, so this check
        // avoids stacking a second one.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val _bookId = intent?.getStringExtra("bookId")
        postNotification(_bookId, "onNewIntent book show dispatch")
        // A repeat of the stored id returns early, and so does a null id when none is stored.
        if (_bookId == bookId) {
            return
        }
        // A different id does not replace a fragment that is already shown, because a fragment is
        // added only to an empty container.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    /**
     * Empty subclass that overrides no callback, because requestDismissKeyguard needs an instance.
     */
    class KeyguardDismissCallback : KeyguardManager.KeyguardDismissCallback()
}
