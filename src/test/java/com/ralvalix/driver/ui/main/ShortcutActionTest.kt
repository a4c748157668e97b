package com.ralvalix.driver.ui.main

import androidx.viewpager.widget.ViewPager
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver
import testsupport.Screens

/** A shortcut or notification action sent to the main screen switches it to the page it names. */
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
}
