package com.ralvalix.driver.ui.main.mytrips

import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.Main
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.trip_detail.TripDetailActivity
import com.ralvalix.driver.ui.wallets.Money
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.Driver
import testsupport.Screens
import unnamed.ChecklistTripsFragment

/** My trips asks the server for the driver's trips when the main screen opens; reservations come for the fleet's reservation vehicle types. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class MyTripsTest {

    /**
     * Runs after each test so that saved settings do not carry over.
     */
    @After
    fun clear() = Driver.clearSettings()

    /**
     * The default argument opens a new main screen on each call, so a test that needs the same
     * screen passes main in.
     */
    private fun rows(main: MainActivity = Main.open()): RecyclerView = Trips.tab<ChecklistTripsFragment>(main, 0).requireView().findViewById(R.id.rvMyTrips)

    @Test
    fun myTripsListsTheDriversReservationWithoutAPullAndItsDetailReadsAsFromTheAirport() {
        val main = Main.open()
        val rows = rows(main)
        // Only the start is matched, because the pick-up text may carry more after the address.
        val airport = { Trips.texts(rows, R.id.tvPickUp).firstOrNull { it.startsWith("Airport Terminal 1") } }
        assertTrue(Screens.until { airport() != null })
        Trips.row(rows, R.id.tvPickUp, airport()!!).performClick()
        val detail = Screens.open(Trips.next(main, TripDetailActivity::class.java))
        // The type label settles after the detail loads, so it is polled.
        assertTrue(Screens.until { Screens.text(detail, R.id.tv_type_rate) == detail.getString(R.string.from_airport) })
    }

    @Test
    fun aFoodOrderReservedForTheDriverIsListedAsFood() {
        Driver.useStandIn()
        // This is a food reservation for drv-1, five hours ahead, with one merchant and one
        // recipient.
        Main.standIn("/dev/bookings", """{"reservation":true,"jobType":"food","driver":"drv-1","pickUpTime":"${Trips.inHours(5.0)}",""" +
            """"deliveryInfo":{"merchants":[{"name":"Corner Deli"}],"recipients":[{"order":1,"name":"Dana Diner"}]}}""")
        val rows = rows()
        assertTrue(Screens.until { Trips.texts(rows, R.id.tv_service_type).contains(rows.context.getString(R.string.book_food)) })
    }

    @Test
    fun aVehicleTypeWithoutReservationsListsOnlyTheIntercityTrips() {
        Driver.useStandIn()
        // The fleet allows reservations only for "Van", so the airport reservation is left out of
        // the list.
        Main.standIn("/dev/fleet", """{"settings":{"general":{"reservationVehicleTypes":["Van"]}}}""")
        val rows = rows()
        assertTrue(Screens.until { Trips.texts(rows, R.id.tv_service_type).contains("Central - Harbour Town") })
        assertFalse(Trips.texts(rows, R.id.tvPickUp).any { it.startsWith("Airport Terminal 1") })
    }

    @Test
    fun theCancelQuestionKeepsOrCancelsTheTripAsItsButtonsSay() {
        val rows = rows()
        // This is the first tripId after the "trips" key in /dev/state.
        val trip = Main.standIn("/dev/state").substringAfter("\"trips\"").substringAfter("\"tripId\":\"").substringBefore("\"")
        assertTrue(Screens.until { Trips.texts(rows, R.id.tv_service_type).contains("Central - Harbour Town") })
        // Keep runs first while the trip is still listed, and cancel runs after it. In the other
        // order, there would be no row left to tap.
        for ((button, status) in listOf(R.string.keep_trip to "pending", R.string.cancel_this_trip to "canceled")) {
            Trips.row(rows, R.id.tv_service_type, "Central - Harbour Town").findViewById<View>(R.id.action).performClick()
            val question = Money.dialog()!!
            listOf(question.getButton(DialogInterface.BUTTON_POSITIVE), question.getButton(DialogInterface.BUTTON_NEGATIVE))
                .single { it.text == rows.context.getString(button) }.performClick()
            // The condition never holds, so this just waits out the period.
            Screens.until(3) { false } // the app's request, if it sends one
            // The expected status is the assertion message, so a failure names the step.
            assertTrue(status, Screens.until { Trips.trip(trip).contains("\"status\":\"$status\"") })
        }
        // After the cancel, the trip's row leaves the list.
        assertTrue(Screens.until { !Trips.texts(rows, R.id.tv_service_type).contains("Central - Harbour Town") })
    }
}
