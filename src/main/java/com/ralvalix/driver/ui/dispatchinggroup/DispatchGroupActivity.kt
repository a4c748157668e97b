/*
 * Hosts the group dispatch screen, which can also appear over the lock screen and turn the display
 * on. onCreate builds the screen only, adding a new DispatchGroupFragment when contentFrame is
 * empty. Later intents carry either a single "bookId" or a "bookIds" list. onNewIntent passes each
 * of these ids to dispatchBook, which posts a GroupDispatchEvent on the bus and updates
 * BookStorage.
 */
package com.ralvalix.driver.ui.dispatchinggroup

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import unnamed.BookStorage
import unnamed.DispatchGroupFragment
import unnamed.FragmentHelper
import unnamed.GroupDispatchEvent
import unnamed.MainViewModel

class DispatchGroupActivity : AppActivity2<MainViewModel>() {

    companion object IntentFactory {
        //used for building Intent
        fun createIntent(context: Context, bookId: String?): Intent {
            return Intent(context, DispatchGroupActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("bookId", bookId)
        }

        /**
         * Sets no task flags, and the list is read back in onNewIntent under the "bookIds" key.
         */
        fun createBooksIntent(context: Context, bookIds: java.util.ArrayList<String>?): Intent {
            return Intent(context, DispatchGroupActivity::class.java)
                .putExtra("bookIds", bookIds)
        }
    }

    override fun getViewModelClass(): Class<MainViewModel> {
        return MainViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return R.layout.dispatch_act
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startServiceIfNotRunning()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            if (keyguardManager.isKeyguardLocked) {
                keyguardManager.requestDismissKeyguard(this, KeyguardDismissCallback())
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, DispatchGroupFragment(), R.id.contentFrame)
        }
    }

    /**
     * The event is posted before storage changes. Each call then overwrites the current id, so for
     * the list ["A", "B"] the current booking ends as "B".
     */
    fun dispatchBook(bookId: String) {
        val dispatchEvent = GroupDispatchEvent(bookId);
        bus.post(dispatchEvent)
        BookStorage.removeBookId(bookId)
        //set curent booking id
        BookStorage.setCurrentBookId(bookId)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val bookId = intent?.getStringExtra("bookId")
        // Null and empty ids are skipped, and the check smart-casts bookId to a non-null String.
        if (!bookId.isNullOrEmpty()) {
            dispatchBook(bookId)
        }

        // One intent may carry both extras, and the single id is dispatched before the list.
        val bookIds = intent?.getStringArrayListExtra("bookIds")
        if (bookIds != null && bookIds.isNotEmpty()) {
            for (bookId in bookIds) {
                dispatchBook(bookId)
            }
        }
    }

    /**
     * Empty subclass that overrides no callback, because requestDismissKeyguard needs an instance.
     */
    class KeyguardDismissCallback : KeyguardManager.KeyguardDismissCallback()
}
