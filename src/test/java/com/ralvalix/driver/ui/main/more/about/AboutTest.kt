package com.ralvalix.driver.ui.main.more.about

import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver
import testsupport.Screens

/** Job 49: About, opened from the More tab, shows the version and the fleet's support contacts from the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun aboutShowsTheVersionAndTheFleetsContacts() {
        val about = Screens.open(Screens.fromMore(R.id.tvAbout))
        assertTrue(Driver.until { Screens.text(about, R.id.tvIfYou).contains("support@demo.invalid") })
        assertTrue(Screens.text(about, R.id.tvIfYou).contains("+10000000000"))
        assertTrue(Screens.text(about, R.id.tvVersion).contains("4.6.5300"))
        assertTrue(Screens.text(about, R.id.tvWebSite).contains("demo.invalid"))
    }
}
