package com.ralvalix.driver.ui.events

import android.content.Intent
import android.webkit.WebView
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Driver
import testsupport.Screens

/** Events: the fleet's events page loads for this driver. */
@RunWith(RobolectricTestRunner::class)
class EventsTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theDriversEventsPageLoads() {
        checkNotNull(Driver.signIn())
        // The More tab's incentives entry starts this intent when the fleet offers incentives.
        val screen = Screens.open(Intent(RuntimeEnvironment.getApplication(), EventsActivity::class.java))
        val url = shadowOf(screen.findViewById<WebView>(R.id.wvEvents)).lastLoadedUrl ?: ""
        assertTrue(url, url.startsWith("http") && url.contains("events?userType=driver&userId="))
    }
}
