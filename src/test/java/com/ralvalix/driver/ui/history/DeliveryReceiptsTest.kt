/*
 * Checks that trip history's third tab, the delivery receipts, shows the no-connection message
 * when the server is stopped after sign-in. The tab pages live in HistoryFragment's child fragment
 * manager, so the message is looked up there on every poll.
 */
package com.ralvalix.driver.ui.history

import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.Driver
import testsupport.Screens
import testsupport.StandInServer
import unnamed.HistoryFragment
import unnamed.ReceiptDeliveryFragment

/** Trip history's delivery tab opens, and says so when the history can't be reached. */
@RunWith(RobolectricTestRunner::class)
class DeliveryReceiptsTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theDeliveryTabOpensAndSaysWhenTheServerIsGone() {
        checkNotNull(Driver.signIn())
        // The server is stopped only after sign-in, so the history request fails while the sign-in
        // has already succeeded.
        StandInServer.stop()
        val history = Screens.open(HistoryActivity.createIntent(RuntimeEnvironment.getApplication()))
        history.findViewById<TabLayout>(R.id.tabHistory).getTabAt(2)!!.select()
        val pages = Screens.page<HistoryFragment>(history as androidx.fragment.app.FragmentActivity).childFragmentManager
        val text = { pages.fragments.filterIsInstance<ReceiptDeliveryFragment>().firstOrNull()?.view?.findViewById<TextView>(R.id.tvNoReceipt)?.text?.toString() }
        // Driver.until is given 20 rather than its default limit. The lookup returns null until
        // the delivery fragment and its view exist.
        assertTrue(Driver.until(20) { text() == history.getString(R.string.no_connection_try_again) })
    }
}
