package com.ralvalix.driver.ui.main.mytrips

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.Main
import com.ralvalix.driver.ui.main.mytrips.nearby.filter.MarketFilterActivity
import com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity
import com.ralvalix.driver.ui.trip_detail.TripDetailActivity
import com.ralvalix.driver.ui.wallets.Money
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.Driver
import testsupport.Screens
import testsupport.Trip
import unnamed.ChecklistTripsFragment
import unnamed.NearbyTripsFragment
import unnamed.TripsFragment

/** The marketplace (Nearby page of the trips tab), its filter, a booking's detail and accept; a reservation taken here, started from My trips, runs to its end. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // a tall screen, so every row of the lists is laid out
class MarketplaceTest {

    /**
     * Runs after each test so that the settings one test leaves behind do not reach the next.
     */
    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theNearbyListShowsTheMarketplaceBookingsAndTheFilterNarrowsThem() {
        Driver.useStandIn()
        // Trips.marketBooking writes geo as [lng, lat], so 106.6609 is the longitude. The pick-up
        // is 30 hours from now as an ISO instant.
        Trips.marketBooking("9 Airport Road", 106.6609, 10.8169, Trips.inHours(30.0))
        val main = Main.open()
        val nearby = Trips.tab<NearbyTripsFragment>(main, 1)
        val view = nearby.requireView()
        val list = view.findViewById<RecyclerView>(R.id.lvMarket)
        // A lambda, so each poll reads the rows again. It is a set because the order of the rows
        // is not asserted.
        val pickups = { Trips.texts(list, R.id.tvPickup).toSet() }
        assertTrue(Screens.until { nearby.adapter.getCount() == 2 && pickups() == setOf("9 Airport Road", "40 River View") }) // both rows on the screen
        assertTrue(list.isShown)
        assertFalse(view.findViewById<View>(R.id.tvNoItem).isShown)

        // The filter button of the trips page opens the filter; the driver drops the Airport zone and saves.
        Screens.page<TripsFragment>(main).requireView().findViewById<View>(R.id.btn_filter).performClick()
        // Trips.next skips any other screens that main started before the filter, and fails if the
        // filter never opens.
        val asked = Trips.next(main, MarketFilterActivity::class.java)
        val filter = Screens.open(asked)
        val chips = filter.findViewById<ViewGroup>(R.id.chipTag)
        // The chips are read in layout order, so this also pins Central ahead of Airport.
        assertEquals(listOf("Central", "Airport"), Trips.texts(chips, R.id.tvZone))
        // Trips.row fails with NoSuchElementException if no chip shows "Airport".
        Trips.row(chips, R.id.tvZone, "Airport").performClick()
        shadowOf(filter).clickMenuItem(R.id.actionSave)
        assertTrue(filter.isFinishing)
        // The filter was opened on its own through Screens.open, so its result is handed to main
        // by hand, as the system would on a real device.
        shadowOf(main).receiveResult(asked, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        // With Airport dropped, only the city booking is left, in the adapter and on the screen.
        assertTrue(Screens.until { nearby.adapter.getCount() == 1 && pickups() == setOf("40 River View") })
    }

    @Test
    fun aDetailOpensAndAcceptMakesItTheDriversConfirmedTrip() {
        val id = "1004"
        val main = Main.open()
        val list = Trips.tab<NearbyTripsFragment>(main, 1).requireView().findViewById<RecyclerView>(R.id.lvMarket)
        assertTrue(Screens.until { Trips.texts(list, R.id.tvPickup).contains("40 River View") })
        Trips.row(list, R.id.tvPickup, "40 River View").performClick()
        val detail = Screens.open(Trips.next(main, MarketPlaceDetailActivity::class.java))
        assertTrue(Money.shows(detail, "40 River View"))
        assertEquals("1 pax, 0 luggage", detail.findViewById<TextView>(R.id.tvLuggage).text.toString())
        assertFalse(Screens.shown(detail, R.id.tvBookRate)) // a city trip: no airport direction

        detail.findViewById<View>(R.id.btn_accept).performClick()
        assertTrue(Screens.until { Money.dialog() != null })
        // Trips.booking returns the record text only up to its first "}", so "drv-1" is searched
        // in that part alone. If the driver is not yet set there, the open dialog is the question,
        // and Money.confirm answers it.
        if (!Trips.booking(id).contains("drv-1")) Money.confirm() // far from the pick-up: the driver confirms
        assertTrue(Screens.until { Trips.booking(id).contains("\"status\":\"confirmed\",\"driverId\":\"drv-1\"") })
        // The dialog that follows now says the reservation was accepted.
        assertTrue(Screens.until { Money.dialogText() == detail.getString(R.string.driver_accept_reservation) })
    }

    @Test
    fun aReservationAcceptedHereIsStartedFromMyTripsAndRunsToComplete() {
        Driver.useStandIn()
        // The pick-up is half an hour from now, which is soon enough for My trips to start it in
        // this test.
        val id = Trips.marketBooking("3 Soon Street", 106.70, 10.77, Trips.inHours(0.5))
        val main = Main.open()
        val list = Trips.tab<NearbyTripsFragment>(main, 1).requireView().findViewById<RecyclerView>(R.id.lvMarket)
        assertTrue(Screens.until { Trips.texts(list, R.id.tvPickup).contains("3 Soon Street") })
        Trips.row(list, R.id.tvPickup, "3 Soon Street").performClick()
        val detail = Screens.open(Trips.next(main, MarketPlaceDetailActivity::class.java))
        detail.findViewById<View>(R.id.btn_accept).performClick()
        assertTrue(Screens.until { Money.dialog() != null })
        if (!Trips.booking(id).contains("drv-1")) Money.confirm() // far from the pick-up: the driver confirms
        // Only the status is checked here. The driver's id is checked in the test above.
        assertTrue(Screens.until { Trips.booking(id).contains("\"status\":\"confirmed\"") })

        // My trips starts it: the trip page opens and runs it to its end.
        Main.bookIn(main)
        val mine = Trips.tab<ChecklistTripsFragment>(main, 0)
        // A new confirmed reservation appears in My trips only after a pull, which Trips.pull
        // fires by calling the refresh listener directly.
        Trips.pull(mine.requireView())
        val rows = mine.requireView().findViewById<RecyclerView>(R.id.rvMyTrips)
        // The row text starts with the address, and more may follow it, so startsWith is used and
        // the full text is read back for Trips.row, which needs an exact match.
        assertTrue(Screens.until { Trips.texts(rows, R.id.tvPickUp).any { it.startsWith("3 Soon Street") } })
        Trips.row(rows, R.id.tvPickUp, Trips.texts(rows, R.id.tvPickUp).first { it.startsWith("3 Soon Street") }).performClick()
        val reservation = Screens.open(Trips.next(main, TripDetailActivity::class.java))
        Trip.act(reservation)
        // The trip page is built as a controller because Trip.follow takes the controller, not the
        // activity.
        val trip = Robolectric.buildActivity(BooksActivity::class.java, Trips.next(reservation, BooksActivity::class.java)).setup().visible()
        assertTrue(Trip.follow(trip) { Screens.text(trip.get(), R.id.tv_book_id) == id })
        assertTrue(Trip.take(trip, R.string.pick_up))
        assertTrue(Trip.take(trip, R.string.drop_off))
        Trip.act(trip.get())
        assertTrue(Trip.follow(trip) { Screens.shown(trip.get(), R.id.tvPaymentCompleted) })
        // Tapping the payment-completed view opens a dialog, and its confirm button ends the
        // payment.
        Trip.act(trip.get(), R.id.tvPaymentCompleted)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(Trip.follow(trip) { Screens.shown(trip.get(), R.id.tvTotalTop) })
        assertEquals("completed", Trip.booking(id).getString("status"))
    }

}
