package com.ralvalix.driver.ui.main

import android.app.Notification
import android.app.NotificationManager
import androidx.fragment.app.DialogFragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import com.mivitra.mapprovider.map.BaseMapFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.Screens
import unnamed.HomeFragment

/** Jobs 11, 13, 14 (credit wallet, banner): timed book-off and the demand heat map of the Home tab, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @After
    fun clear() = testsupport.Driver.clearSettings()

    private fun online(): Boolean = Main.driver().contains("\"online\":true")

    private fun backInAt(): Long = Main.driver().substringAfter("\"backInAt\":").substringBefore(",").toLong()

    @Test
    fun aTimedBookOffIsABreakOnBothSidesAndTheCentreButtonBooksInAgain() {
        val main = Main.open()
        Main.bookIn(main)
        Main.bar(main).centreButton!!.performClick()
        val dialog = checkNotNull(ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<View>(R.id.btnUntil) != null }) { "no book-off choice" }
        assertEquals(main.getString(R.string.book_off_until), dialog.findViewById<TextView>(R.id.btnUntil).text.toString())
        val start = System.currentTimeMillis()
        dialog.findViewById<View>(R.id.btn15Min).performClick()
        assertTrue(Screens.until { !online() })
        // Off duty now, back in after 15 minutes.
        assertTrue(backInAt() in start + 14 * 60_000..System.currentTimeMillis() + 15 * 60_000)
        Main.bar(main).centreButton!!.performClick()
        assertTrue(Screens.until { online() })
        assertEquals(0L, backInAt())
    }

    @Test
    fun theFleetsHomeBannerShowsOverTheMainScreen() {
        val main = Main.open()
        val banner = { main.supportFragmentManager.findFragmentByTag("banners") as? DialogFragment }
        assertTrue(Screens.until(20) { banner()?.dialog?.isShowing == true })
        assertFalse(main.findViewById<View>(R.id.mWebView).isShown)
        assertTrue(Screens.until { banner()!!.requireView().findViewById<TextView>(R.id.tvBannerIndex).text.toString() == "1/1" })
    }

    @Test
    fun aCreditWalletBelowTheMinimumIsWarnedAbout() {
        Main.open()
        // The fleet takes the credit wallet below its minimum (10) while the driver is signed in.
        Main.standIn("/dev/wallet", "{\"wallet\":\"credit\",\"balance\":5}")
        val warning = "Your credit wallet is below the minimum; top up to keep receiving cash trips."
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        assertTrue(Screens.until { shadowOf(manager).allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == warning } })
    }

    @Test
    fun theHeatMapButtonDrawsTheFleetsDemandAndTakesItOffAgain() {
        val main = Main.open()
        Main.tab(main, 1)
        val home = Screens.page<HomeFragment>(main)
        val button = home.requireView().findViewById<ImageView>(R.id.btn_heat_maps)
        assertTrue(button.isShown)
        val map = { home.childFragmentManager.fragments.filterIsInstance<BaseMapFragment>().first() }
        assertTrue(Screens.until { home.locationTracking })
        button.performClick()
        assertTrue(Screens.until { map().heatLayers.isNotEmpty() })
        assertEquals(R.drawable.ic_heat_maps_on, shadowOf(button.drawable).createdFromResId)
        // The seed's waiting bookings are the demand: one point per cell.
        assertTrue(map().heatLayers[0].first.isNotEmpty())
        assertTrue(Screens.until { button.isEnabled })
        button.performClick()
        assertTrue(Screens.until { map().heatLayers.isEmpty() })
        assertEquals(R.drawable.ic_heat_maps_off, shadowOf(button.drawable).createdFromResId)
    }
}
