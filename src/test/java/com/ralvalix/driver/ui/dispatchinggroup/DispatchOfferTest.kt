package com.ralvalix.driver.ui.dispatchinggroup

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.Main
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.Screens
import testsupport.Trip
import testsupport.Trip.booking
import testsupport.Trip.row
import testsupport.Trip.standIn

/** Offers pushed to the booked-in driver, accept or deny, and the trip to its end. */
@RunWith(RobolectricTestRunner::class)
class DispatchOfferTest {

    @After
    fun clear() = testsupport.Driver.clearSettings()

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun twoOffersListedOneDeniedTheOtherRunToItsEnd() {
        val main = Main.open()
        Main.standIn("/dev/fleet", """{"offerInterval":120}""")
        // The seed's waiting passengers give up, so the offers are the two bookings below.
        Trip.passengersGiveUp()
        val first = Trip.passengerBooks("7 Test Lane", "99 Goal Street")
        val second = Trip.passengerBooks("8 Side Road", "5 Far Avenue")
        Main.bookIn(main)

        // Both offers are pushed and listed on the offers screen with fare and a running countdown.
        val screen = Trip.offersScreen()
        val offers = screen.get()
        // Later offers reach the open screen as new intents (it is single-top).
        assertTrue(Screens.until {
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == DispatchGroupActivity::class.java.name }?.let { screen.newIntent(it) }
            row(offers, "7 Test Lane") != null && row(offers, "8 Side Road") != null
        })
        val listed = row(offers, "7 Test Lane")!!
        assertEquals("99 Goal Street", text(listed, R.id.tvDestination))
        assertEquals(String.format("$%.2f", booking(first).getDouble("fare")), text(listed, R.id.tvFare))
        val left = text(listed, R.id.tvCountdown).toInt()
        assertTrue("countdown $left", left in 100..120)

        // Deny: the stand-in no longer offers it to this driver.
        row(offers, "8 Side Road")!!.findViewById<View>(R.id.btnDeny).performClick()
        assertTrue(Screens.until { row(offers, "8 Side Road") == null })
        assertTrue(standIn { booking(second).getJSONArray("deniedBy").toString() == "[\"drv-1\"]" })
        Thread.sleep(3500) // a dispatch round of the stand-in
        assertTrue(booking(second).isNull("offeredTo"))

        // Accept: the dispatched-offer accept reaches the stand-in and the trip screen opens on that booking.
        val trip = Trip.accept(screen, "7 Test Lane")
        assertEquals("booked", booking(first).getString("status"))
        assertEquals(trip.get().getString(R.string.arrived), Trip.step(trip.get()))

        // Arrived: the stand-in hears it and the page offers Pick up.
        assertTrue(Trip.take(trip, R.string.pick_up))
        assertEquals("arrived", booking(first).getString("status"))

        // Picked up: it reaches the stand-in, which has the passenger on board, and the page offers Drop off.
        assertTrue(Trip.take(trip, R.string.drop_off))
        assertEquals("engaged", booking(first).getString("status"))
    }

    @Test
    fun anAcceptedTripSendsSosAndTheDriversCancel() {
        val (id, trip) = Trip.accepted()
        assertTrue(Trip.take(trip, R.string.pick_up))

        // SOS from the trip page reaches the stand-in.
        trip.get().findViewById<View>(R.id.cst_sos).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnCallPolice).performClick()
        assertTrue(Screens.until { JSONObject(Main.standIn("/dev/state")).getJSONArray("drivers").getJSONObject(0).getJSONArray("sos").length() == 1 })

        // The driver's cancel reaches it: the booking waits for another driver.
        trip.get().findViewById<View>(R.id.btn_cancel).performClick(); Trip.confirm()
        assertTrue(Screens.until { booking(id).isNull("driverId") })
        assertEquals("pending", booking(id).getString("status"))
    }
}
