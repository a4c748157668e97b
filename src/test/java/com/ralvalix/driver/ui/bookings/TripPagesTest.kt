package com.ralvalix.driver.ui.bookings

import android.app.Activity
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.Main
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity
import com.ralvalix.driver.ui.trip_detail.TripDetailActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver
import testsupport.Screens
import testsupport.Trip
import unnamed.Book
import unnamed.GsonModule

/**
 * The trip page, marketplace detail and reservation detail open on a booking with 3 passengers and
 * 2 bags, and show both counts. Accepting (issue 21/24) is played by storing the booking the
 * stand-in assigned, as the app stores an accepted one.
 */
@RunWith(RobolectricTestRunner::class)
class TripPagesTest {

    @After
    fun clear() = Driver.clearSettings()

    private val counts = "3 pax, 2 luggage"

    /** A booking of the stand-in's passenger side, read with the app's own Gson. */
    private fun booking(extra: String): Book {
        val json = Main.standIn("/dev/bookings", """{"seats":3,"luggage":2$extra}""")
        return GsonModule().provideGson().fromJson(JSONObject(json).getJSONObject("booking").toString(), Book::class.java)
    }

    private fun accepted(main: MainActivity, extra: String): Book =
        booking(""","driver":"drv-1"$extra""").also { main.viewModel!!.repository.saveBook(it) }

    private fun shows(page: Activity, id: Int): Boolean =
        Screens.until { page.findViewById<TextView>(id)?.text?.toString() == counts }

    @Test
    fun theTripPageShowsPassengersAndLuggage() {
        val (_, trip) = Trip.accepted(extra = ""","seats":3,"luggage":2""")
        assertTrue(shows(trip.get(), R.id.tv_pax_luggage_bottom))
    }

    @Test
    fun theReservationDetailShowsPassengersAndLuggage() {
        val main = Main.open()
        val book = accepted(main, ""","reservation":true,"pickUpTime":"${java.time.Instant.now().plusSeconds(86400)}"""")
        assertTrue(shows(Screens.open(TripDetailActivity.createIntent(main, book.bookId)), R.id.tv_pax_luggage_bottom))
    }

    @Test
    fun theMarketplaceDetailShowsPassengersAndLuggage() {
        val main = Main.open()
        val book = booking(""","marketplace":true""")
        assertTrue(shows(Screens.open(MarketPlaceDetailActivity.createIntent(main, book)), R.id.tvLuggage))
    }
}
