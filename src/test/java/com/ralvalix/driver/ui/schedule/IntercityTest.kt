package com.ralvalix.driver.ui.schedule

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.Main
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.mytrips.Trips
import com.ralvalix.driver.ui.preferred.PreferredActivity
import com.ralvalix.driver.ui.request_trip.ListRequestsTripActivity
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import com.ralvalix.driver.ui.wallets.Money
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.Driver
import testsupport.Screens
import testsupport.Trip
import unnamed.ChecklistTripsFragment
import unnamed.IntercityFragment
import unnamed.IntercityRequestFragment
import unnamed.PreferredFragment
import unnamed.ScheduleFragment

/** The intercity page, a seat offer, a passenger's request accepted and started, run on the trip page (or taken meanwhile), a trip cancelled, a preferred slot. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // a tall screen, so every row of the lists is laid out
class IntercityTest {

    /**
     * Runs after each test so that saved settings do not carry over.
     */
    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theIntercityPageListsRoutesAndRequestsWithTheirDots() {
        val main = Main.open()
        val page = Trips.tab<IntercityFragment>(main, 2)
        val view = page.requireView()
        // Both radio buttons must be on screen before the Request dot is checked.
        assertTrue(view.findViewById<View>(R.id.rdbRequest).isShown && view.findViewById<View>(R.id.rdbPreferred).isShown)
        // The seeded request shows as a dot on the Request button and on its route's direction.
        assertTrue(Screens.until { view.findViewById<RadioButton>(R.id.rdbRequest).compoundDrawables[2] != null })
        // The first ScheduleFragment among the page's children holds the route list.
        val routes = page.childFragmentManager.fragments.filterIsInstance<ScheduleFragment>().first().requireView().findViewById<RecyclerView>(R.id.rvRoute)
        // Each direction of a route runs from its own start.
        assertTrue(Screens.until { Trips.texts(routes, R.id.tvZoneName2) == listOf("Harbour Town", "Central", "Hill Village", "Central") })
        // single() fails if the direction has no row or more than one.
        val there = routes(routes, "Central", "Harbour Town").single()
        val back = routes(routes, "Harbour Town", "Central").single()
        assertTrue(Screens.until { there.findViewById<View>(R.id.imvDot).isShown })
        // The return direction has no request, so it shows no dot.
        assertFalse(back.findViewById<View>(R.id.imvDot).isShown)

        // The Request page lists only the direction with a request.
        view.findViewById<RadioButton>(R.id.rdbRequest).performClick()
        val requests = page.childFragmentManager.fragments.filterIsInstance<IntercityRequestFragment>().first().requireView().findViewById<RecyclerView>(R.id.rvRoute)
        // Only "Harbour Town" shows as a destination, so only the Central to Harbour Town
        // direction is listed.
        assertTrue(Screens.until { Trips.texts(requests, R.id.tvZoneName2) == listOf("Harbour Town") })
    }

    /**
     * This is the first tripId after the "trips" key in /dev/state. As a getter, it reads the
     * state again on every use.
     */
    private val seeded get() = Main.standIn("/dev/state").substringAfter("\"trips\"").substringAfter("\"tripId\":\"").substringBefore("\"")

    /** From the Request page to the seeded trip with a seat request; its departure shows at the time the stand-in holds. */
    private fun requestedTrip(main: MainActivity): Activity {
        val page = Trips.tab<IntercityFragment>(main, 2)
        page.requireView().findViewById<RadioButton>(R.id.rdbRequest).performClick()
        val requests = page.childFragmentManager.fragments.filterIsInstance<IntercityRequestFragment>().first().requireView().findViewById<RecyclerView>(R.id.rvRoute)
        // The row is awaited before single(), which would fail on a list that has not loaded yet.
        assertTrue(Screens.until { routes(requests, "Central", "Harbour Town").size == 1 })
        routes(requests, "Central", "Harbour Town").single().performClick()
        val trips = Screens.open(Trips.next(main, ListRequestsTripActivity::class.java))
        val list = trips.findViewById<RecyclerView>(R.id.rvTrips)
        // The list is awaited until it has rows and one shows a seat count of "1", the seeded
        // request.
        assertTrue(Screens.until { list.childCount > 0 && Trips.texts(list, R.id.tvSeat).contains("1") })
        assertTrue(Trips.trip(seeded).contains("\"departureTime\":\"08:00\""))
        assertTrue(Trips.texts(list, R.id.tvTime).toString(), Trips.texts(list, R.id.tvTime).any { it.startsWith("08:00") })
        // The last row is tapped, the one the steps above waited for.
        list.getChildAt(list.childCount - 1).performClick()
        val detail = Screens.open(Trips.next(trips, ScheduleDetailActivity::class.java))
        // "88 Min" is the duration the detail shows once it has loaded.
        assertTrue(Screens.until { Money.shows(detail, "88 Min") })
        return detail
    }

    @Test
    fun aSeatRequestIsAcceptedAndTheTripStarted() {
        val main = Main.open()
        // This is the first id in the requests array, the passenger whose booking the trip page
        // later shows.
        val passenger = Main.standIn("/dev/state").substringAfter("\"requests\":[\"").substringBefore("\"")
        val detail = requestedTrip(main)
        // On a trip with a request, the start button accepts it and moves the trip to confirmed.
        detail.findViewById<View>(R.id.btnStartTrip).performClick()
        assertTrue(Screens.until { Trips.trip(seeded).contains("\"status\":\"confirmed\"") })

        // The confirmed trip is started from My trips.
        Main.bookIn(main)
        val mine = Trips.tab<ChecklistTripsFragment>(main, 0)
        // The confirmed trip appears in My trips only after a pull.
        Trips.pull(mine.requireView())
        val rows = mine.requireView().findViewById<RecyclerView>(R.id.rvMyTrips)
        assertTrue(Screens.until { Trips.texts(rows, R.id.tv_service_type).contains("Central - Harbour Town") })
        Trips.row(rows, R.id.tv_service_type, "Central - Harbour Town").performClick()
        val mineDetail = Screens.open(Trips.next(main, ScheduleDetailActivity::class.java))
        mineDetail.findViewById<View>(R.id.btnStartTrip).performClick()
        // Starting the trip asks first, and Money.confirm answers the question.
        Money.confirm()
        assertTrue(Screens.until { Trips.trip(seeded).contains("\"status\":\"started\"") })

        // The trip page opens on its passenger: arrived (its arriving button), picked up and dropped off (its step).
        val trip = Robolectric.buildActivity(BooksActivity::class.java, Trips.next(mineDetail, BooksActivity::class.java)).setup().visible()
        assertTrue(Trip.follow(trip) { Screens.text(trip.get(), R.id.tv_book_id) == passenger })
        // Each step waits for the passenger's booking to reach its status. The arriving button is
        // tapped first, and then Trip.act takes the page's main step with no view given.
        for ((view, status) in listOf(R.id.btn_arriving to "arrived", null to "engaged", null to "droppedOff")) {
            Trip.act(trip.get(), view)
            assertTrue(status, Trip.follow(trip) { Trip.booking(passenger).getString("status") == status })
        }
    }

    @Test
    fun aRequestTakenMeanwhileSaysSoWhenAccepted() {
        val main = Main.open()
        val detail = requestedTrip(main)
        // The passenger's request goes elsewhere before the driver accepts it.
        val request = Main.standIn("/dev/state").substringAfter("\"requests\":[\"").substringBefore("\"")
        Main.standIn("/dev/bookings/$request/cancel", "{}")
        detail.findViewById<View>(R.id.btnStartTrip).performClick()
        // The toast carries the trip's id prefixed with "#".
        assertTrue(Screens.until { ShadowToast.getTextOfLatestToast() == detail.getString(R.string.error_another_driver_accept, "#$seeded") })
        // The trip stays pending because the accept was refused.
        assertTrue(Trips.trip(seeded).contains("\"status\":\"pending\""))
    }

    @Test
    fun aPreferredSlotIsHeldInTheTripsZoneAndShownInMyTrips() {
        val main = Main.open()
        val page = Trips.tab<IntercityFragment>(main, 2)
        page.requireView().findViewById<RadioButton>(R.id.rdbPreferred).performClick()
        // The first PreferredFragment among the page's children holds the route list.
        val list = page.childFragmentManager.fragments.filterIsInstance<PreferredFragment>().first().requireView().findViewById<RecyclerView>(R.id.rcvRoutes)
        assertTrue(Screens.until { routes(list, "Central", "Hill Village").size == 1 })
        routes(list, "Central", "Hill Village").single().performClick()
        // Two days ahead, the slot 07:00 - 07:30, one seat.
        val create = Screens.open(Trips.next(main, PreferredActivity::class.java))
        // This taps the item at adapter position 2 of the date strip.
        create.findViewById<RecyclerView>(R.id.calendar_date_2).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        create.findViewById<View>(R.id.tvSelectTime).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val slots = sheet.findViewById<NumberPicker>(R.id.pkTimeRange)
        // The picker is set by the index of the slot's label among its displayed values.
        slots.value = slots.displayedValues.indexOf("07:00 - 07:30")
        sheet.findViewById<View>(R.id.btnSetTime).performClick()
        create.findViewById<View>(R.id.btnCreate).performClick()
        assertTrue(Screens.until { create.isFinishing })
        // The stand-in holds it at 07:30 on the trips' clock; My trips shows the slot.
        assertTrue(Regex(""""tripType":"preferred","status":"pending","startTime":"[^"]+T00:30:00.000Z","departureTime":"07:30""").containsMatchIn(Main.standIn("/dev/state")))
        val mine = Trips.tab<ChecklistTripsFragment>(main, 0)
        Trips.pull(mine.requireView())
        val rows = mine.requireView().findViewById<RecyclerView>(R.id.rvMyTrips)
        assertTrue(Screens.until { Trips.texts(rows, R.id.tv_service_type).contains("Central - Hill Village") })
        // The row shows the whole slot, 07:00 to 07:30, not the stored departure time.
        assertTrue(Trips.texts(Trips.row(rows, R.id.tv_service_type, "Central - Hill Village"), R.id.tvPickUpTime).contains("07:00 - 07:30"))
    }

    /** The rows of [list] from [from] to [to]. */
    private fun routes(list: ViewGroup, from: String, to: String): List<View> =
        (0 until list.childCount).map { list.getChildAt(it) }.filter { Trips.texts(it, R.id.tvZoneName1) == listOf(from) && Trips.texts(it, R.id.tvZoneName2) == listOf(to) }

}
