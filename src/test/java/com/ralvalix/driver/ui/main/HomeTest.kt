package com.ralvalix.driver.ui.main

import android.app.Notification
import android.app.NotificationManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvalix.driver.ui.wallets.Money
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import androidx.fragment.app.DialogFragment
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import com.mivitra.mapprovider.map.BaseMapFragment
import com.ncorti.slidetoact.SlideToActView
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.mytrips.Trips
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
import testsupport.Trip
import org.robolectric.Robolectric
import com.google.android.material.textfield.TextInputLayout
import unnamed.HomeFragment

/** Timed book-off, the credit wallet warnings, the banner, the demand heat map and street hailing of the Home tab, against the stand-in. */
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
        // The app's own status follows the stand-in's answer: the centre button greys (a tap before it would offer the book-off again).
        assertTrue(Screens.until { !online() && Main.bar(main).centreButton!!.backgroundTintList?.defaultColor == main.getColor(R.color.text_disable) })
        // Off duty now, back in after 15 minutes.
        assertTrue(backInAt() in start + 14 * 60_000..System.currentTimeMillis() + 15 * 60_000)
        Main.bar(main).centreButton!!.performClick()
        assertTrue(Screens.until { online() })
        assertEquals(0L, backInAt())
    }

    @Test
    fun theFleetsHomeBannerShowsOverTheMainScreenAndAClosedOneStaysClosedForTheFleetsDelayUntilItsCount() {
        testsupport.Driver.useStandIn()
        Main.standIn("/dev/fleet", """{"settings":{"preferences":{"displayBannerAgainAfter":3,"displayBannerAgainAfterType":"sec","stopDisplayBannerAfter":1}}}""")
        val main = Main.open()
        val banner = { (main.supportFragmentManager.findFragmentByTag("banners") as? DialogFragment)?.takeIf { it.dialog?.isShowing == true } }
        assertTrue(Screens.until(20) { banner() != null })
        assertFalse(main.findViewById<View>(R.id.mWebView).isShown)
        assertTrue(Screens.until { banner()!!.requireView().findViewById<TextView>(R.id.tvBannerIndex).text.toString() == "1/1" })
        // Closed, it shows again after the fleet's 3 s (the device's clock passes them; the app's timer waits them out), once more only.
        banner()!!.requireView().findViewById<View>(R.id.btnBannerClose).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertFalse(testsupport.Driver.until(2) { banner() != null })
        assertTrue(testsupport.Driver.until(10) { banner() != null })
        banner()!!.requireView().findViewById<View>(R.id.btnBannerClose).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertFalse(testsupport.Driver.until(6) { banner() != null })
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
    fun aLowCreditBalanceOpensTheDepositDialogThatLeadsToTheCreditWallet() {
        testsupport.Driver.useStandIn()
        Main.standIn("/dev/wallet", "{\"wallet\":\"credit\",\"balance\":5}")
        val main = Main.open()
        val low = main.getString(R.string.error_balance_low, "")
        assertTrue(Screens.until { Money.dialog()?.findViewById<TextView>(android.R.id.message)?.text?.startsWith(low) == true })
        assertTrue(Money.dialogText().contains("5.00"))
        Money.confirm()
        // Check balance shows the stand-in's credit, and its Top up opens on that wallet's limits.
        val credit = Screens.open(Trips.next(main, CreditWalletActivity::class.java))
        assertTrue(Screens.until { Screens.text(credit, R.id.tvBalanceAmount) == "$5.00" })
        credit.findViewById<View>(R.id.tvTopUp).performClick()
        val topUp = Screens.open(Trips.next(credit, com.ralvalix.driver.ui.topup.TopupActivity::class.java))
        assertTrue(Screens.until { topUp.findViewById<TextInputLayout>(R.id.tilAmount).hint.toString().contains("$10.00") })
    }

    @Test
    fun theHeatMapButtonDrawsTheFleetsDemandAndTakesItOffAgainAndExplainsItOnce() {
        val main = Main.open()
        Main.tab(main, 1)
        val home = Screens.page<HomeFragment>(main)
        val button = home.requireView().findViewById<ImageView>(R.id.btn_heat_maps)
        assertTrue(button.isShown)
        val map = { home.childFragmentManager.fragments.filterIsInstance<BaseMapFragment>().first() }
        val hint = main.getString(R.string.sm_heat_map_instruction)
        val sheets = { ShadowDialog.getShownDialogs().count { it is BottomSheetDialog && hint in Money.texts(it.window!!.decorView) } }
        assertTrue(Screens.until { home.locationTracking })
        button.performClick()
        assertEquals(1, sheets())
        assertTrue(Screens.until { map().heatLayers.isNotEmpty() })
        assertEquals(R.drawable.ic_heat_maps_on, shadowOf(button.drawable).createdFromResId)
        // The seed's waiting bookings are the demand: one point per cell.
        assertTrue(map().heatLayers[0].first.isNotEmpty())
        assertTrue(Screens.until { button.isEnabled })
        button.performClick()
        assertTrue(Screens.until { map().heatLayers.isEmpty() })
        assertEquals(R.drawable.ic_heat_maps_off, shadowOf(button.drawable).createdFromResId)
        assertTrue(Screens.until { button.isEnabled })
        button.performClick()
        assertTrue(Screens.until { map().heatLayers.isNotEmpty() })
        assertEquals(1, sheets())
    }

    private fun message(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Signs in, books in and opens the Home tab's street hailing. */
    private fun streetHailing(): Pair<MainActivity, View> {
        val main = Main.open()
        Main.bookIn(main)
        Main.tab(main, 1)
        val home = Screens.page<HomeFragment>(main).requireView()
        assertTrue(Screens.until { home.findViewById<View>(R.id.cst_street_hailing).isShown })
        return main to home
    }

    private fun hail(home: View, phone: String) {
        home.findViewById<EditText>(R.id.edtPhoneNumber).setText(phone)
        home.findViewById<View>(R.id.btn_street_hailing).performClick()
    }

    @Test
    fun streetHailingChecksThePhoneThenStartsATripAtTheStandInWhosePageReachesTheMapProvider() {
        val (main, home) = streetHailing()
        val bookings = { Main.standIn("/dev/state").split("\"bookId\"").size }
        val before = bookings()
        hail(home, "12")
        assertTrue(Screens.until { message() == main.getString(R.string.error_phone_number_invalid) })
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals(before, bookings())
        hail(home, "0901 234 567")
        // (The stand-in's waiting bookings may be offered to the booked-in driver meanwhile.)
        val next = Trips.next(main, BooksActivity::class.java)
        val bookId = next.getStringExtra("bookId")!!
        // The stand-in's new booking is the driver's, engaged, picked up at the address geocoded through the map provider.
        val booking = Trips.booking(bookId)
        assertTrue(booking, booking.contains("\"status\":\"engaged\",\"driverId\":\"drv-1\""))
        val pickup = booking.substringAfter("\"pickup\":\"").substringBefore("\"")
        val page = Robolectric.buildActivity(BooksActivity::class.java, next).setup().visible()
        val trip = page.get()
        assertTrue(Screens.until { Screens.text(trip, R.id.tv_st_pick_up).contains(pickup) })
        // The trip has run for seconds, not since midnight.
        assertTrue(Screens.text(trip, R.id.tv_st_duration), Screens.text(trip, R.id.tv_st_duration).matches(Regex("0\\d:\\d\\d")))
        // The fare so far comes from the stand-in's street-hailing ETA.
        assertTrue(Screens.until { Screens.text(trip, R.id.tv_st_total).let { it != "--" && it.isNotEmpty() } })
        // Driven to the airport and dropped there: the drop-off is geocoded and routed through the map provider.
        val locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 10.81; longitude = 106.66 })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Screens.shown(trip, R.id.btn_arrived))
        trip.findViewById<SlideToActView>(R.id.btn_arrived).let { it.onSlideCompleteListener!!.onSlideComplete(it) }
        assertTrue(Screens.until { Trips.booking(bookId).contains("\"status\":\"droppedOff\"") })
        assertTrue(Trips.booking(bookId).contains("\"destination\":\"Airport taxi rank\""))
        // The payment page completes it with cash, a payment method of the fleet's, and shows the receipt of the paid trip.
        assertTrue(Trip.follow(page) { Screens.shown(page.get(), R.id.btn_complete_cash) })
        assertFalse(Screens.shown(page.get(), R.id.tvPaymentCompleted))
        Trip.act(page.get(), R.id.btn_complete_cash)
        assertTrue(Trip.follow(page) { Screens.shown(page.get(), R.id.tvTotalTop) })
        assertTrue(Trips.booking(bookId).contains("\"paymentStatus\":\"paid\""))
    }

    @Test
    fun aMapTokenTheMapServerRefusesIsFetchedAgainSoTheNextHailGoesThrough() {
        val (main, home) = streetHailing()
        val repository = main.viewModel!!.repository
        repository.localSource.saveMapToken("expired")
        hail(home, "0901 234 567")
        assertTrue(Screens.until { message() == main.getString(R.string.error_server_unavailable) })
        assertEquals(false, main.viewModel!!.loadingState.value) // the hail's loading went with the refusal
        ShadowDialog.getLatestDialog().dismiss()
        // The refusal fetched the fleet's map token again (getTokenMapProvider) and kept it.
        assertTrue(Screens.until { repository.mapToken != "expired" })
        hail(home, "0901 234 567")
        Trips.next(main, BooksActivity::class.java)
    }
}
