/*
 * Opens About from the More tab and waits for the fleet's support contacts to load, then checks
 * the phone number and version. It then taps the website link and checks that it asks the system
 * to view the site's address.
 */
package com.ralvalix.driver.ui.main.more.about

import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver
import testsupport.Screens

/** About, opened from the More tab, shows the version and the fleet's support contacts from the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun aboutShowsTheVersionAndTheFleetsContacts() {
        val about = Screens.open(Screens.fromMore(R.id.tvAbout))
        // This polls because the contacts arrive after the screen opens. The phone number and
        // version are then read once.
        assertTrue(Driver.until { Screens.text(about, R.id.tvIfYou).contains("support@demo.invalid") })
        assertTrue(Screens.text(about, R.id.tvIfYou).contains("+10000000000"))
        assertTrue(Screens.text(about, R.id.tvVersion).contains("4.6.5300"))
        // The fleet's site is a link a browser opens.
        val site = about.findViewById<TextView>(R.id.tvWebSite)
        (site.text as Spanned).getSpans(0, site.text.length, URLSpan::class.java).single().onClick(site)
        // URLSpan.onClick starts an ACTION_VIEW intent for the span's URL. Because of this, the
        // next started screen is that intent, and single() fails if the text holds no link or more
        // than one.
        val opened = Driver.nextScreen(about)!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://demo.invalid", opened.dataString)
    }
}
