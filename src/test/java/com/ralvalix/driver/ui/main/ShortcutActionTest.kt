package com.ralvalix.driver.ui.main

import android.content.pm.ShortcutManager
import androidx.viewpager.widget.ViewPager
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.ralvalix.driver.ui.wallets.Money
import testsupport.Driver
import testsupport.Screens

/** A shortcut or notification action sent to the main screen switches it to the page it names, or books the driver in. */
@RunWith(RobolectricTestRunner::class)
class ShortcutActionTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theReportActionOpensTheReportsTab() {
        val main = Screens.main { putExtra("actionInMain", "report") }
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        assertTrue(Screens.until(5) { pager.currentItem == 2 })
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun theBookInShortcutBooksTheDriverIn() {
        Screens.main { putExtra("actionInMain", "bookIn") }
        assertTrue(Screens.until { Money.get("/dev/state").contains("\"userId\":\"drv-1\",\"userName\":\"driver1\",\"online\":true") })
    }

    @Test
    fun theFleetsDriverJobsArePublishedAsShortcutsThatOpenTheMainScreen() {
        val main = Screens.main()
        val shortcuts = main.getSystemService(ShortcutManager::class.java).dynamicShortcuts
        // The seed's jobs in their order; the passengers' one is left out.
        assertEquals(listOf("Credit wallet", "Cash wallet"), shortcuts.map { it.shortLabel.toString() })
        assertEquals("coastcabd://wallet?type=credit", shortcuts[0].intent!!.dataString)
        assertEquals(MainActivity::class.java.name, main.packageManager.resolveActivity(shortcuts[0].intent!!, 0)!!.activityInfo.name)
    }
}
