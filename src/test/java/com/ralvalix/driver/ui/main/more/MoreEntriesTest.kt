/*
 * Opens the main screen and checks that the More tab's entries carry their labels in English.
 */
package com.ralvalix.driver.ui.main.more

import android.widget.TextView
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver
import testsupport.Screens
import unnamed.MoreFragment

/** The More tab's entries show their names. */
@RunWith(RobolectricTestRunner::class)
class MoreEntriesTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theMoreTabsEntriesShowTheirNames() {
        // requireView throws if the More page has no view yet.
        val more = Screens.page<MoreFragment>(Screens.main()).requireView()
        val entries = listOf(R.id.imgWallet, R.id.tvNotification, R.id.tvReferral, R.id.tvBanking, R.id.tvEmergency, R.id.tvSupport, R.id.imgSetting, R.id.tvAbout)
        // The two lists pair up by position, so each label must sit at the index of its id; adding
        // or moving an entry means changing both lists.
        assertEquals(listOf("Wallet", "Inbox", "Refer a friend", "Banking information", "Emergency contacts", "Support", "Settings", "About"),
            entries.map { more.findViewById<TextView>(it).text.toString() })
    }
}
