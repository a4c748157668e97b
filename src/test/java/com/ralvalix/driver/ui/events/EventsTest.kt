package com.ralvalix.driver.ui.events

import android.content.Intent
import android.webkit.WebView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.feed_detail.FeedDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Driver
import testsupport.Screens
import unnamed.FeedDetailFragment
import java.net.URL

/** The fleet's events page lists the driver's challenge; its detail opens in the feed screen and shares a short link. */
@RunWith(RobolectricTestRunner::class)
class EventsTest {

    @After
    fun clear() = Driver.clearSettings()

    private fun web(screen: android.app.Activity, id: Int) = screen.findViewById<WebView>(id)
    private fun get(url: String) = URL(url).readText()

    @Test
    fun theEventsPageOpensAnEventsDetailThatShares() {
        // The More tab's incentives entry, shown when the fleet offers incentives.
        val events = Screens.open(Screens.fromMore(R.id.tvQuests))
        assertEquals(EventsActivity::class.java, events.javaClass)
        val page = get(shadowOf(web(events, R.id.wvEvents)).lastLoadedUrl)
        assertTrue(page, page.contains("Weekend challenge</a> 0/10"))

        // The driver taps the event's link: the app opens it in the feed screen.
        val link = Regex("href=\"([^\"]*events-detail[^\"]*)\"").find(page)!!.groupValues[1]
        assertTrue(shadowOf(web(events, R.id.wvEvents)).webViewClient.shouldOverrideUrlLoading(web(events, R.id.wvEvents), link))
        val feed = Screens.open(checkNotNull(shadowOf(events).nextStartedActivity))
        assertEquals(FeedDetailActivity::class.java, feed.javaClass)
        val detail = get(shadowOf(web(feed, R.id.wvContent)).lastLoadedUrl)
        assertTrue(detail, detail.contains("Complete 10 trips this week") && detail.contains("Your trips: 0/10"))

        // The page's Share button: the app asks the stand-in for a short link and shares it.
        val share = Regex("shareUrl:\"([^\"]*)\"").find(detail)!!.groupValues[1]
        val bridge = shadowOf(web(feed, R.id.wvContent)).getJavascriptInterface("JSBridge") as FeedDetailFragment.JsBridge
        bridge.showMessageInNative("""{"action":"shareEventUIView","shareUrl":"$share"}""")
        var chooser: Intent? = null
        assertTrue(Screens.until { chooser = shadowOf(feed).nextStartedActivity; chooser?.action == Intent.ACTION_CHOOSER })
        val text = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        val target = get(text)
        assertTrue(target, target.contains("eventId=ev1&appId=APP_ID&referralCode=") && target.contains("userType=driver"))
    }
}
