package com.ralvalix.driver.ui.bookings

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.location.LocationActivity
import com.ralvalix.driver.ui.main.Main
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.Driver
import testsupport.Screens
import testsupport.Trip

/** An accepted trip run on its page to its end (stop, drop off, payment, receipt), its destination changed, a no-show, a refused step, a relaunch. */
@RunWith(RobolectricTestRunner::class)
class TripToItsEndTest {

    @After
    fun clear() = Driver.clearSettings()

    private fun shows(trip: android.app.Activity, id: Int) = Screens.shown(trip, id)

    @Test
    fun aCashTripWithAStopAndANoteRunsToItsReceipt() {
        val (id, trip) = Trip.accepted(extra = ""","note":"Ring twice","extraDestination":[{"address":"5 Stop Street","geo":[106.70,10.79]}]""")
        assertTrue(Trip.follow(trip) { Screens.text(trip.get(), R.id.tvNote) == "Ring twice" })
        assertEquals("5 Stop Street", Screens.text(trip.get(), R.id.tvExDestination))
        assertTrue(Trip.take(trip, R.string.pick_up))
        assertTrue(Trip.take(trip, R.string.drop_off))

        // Drop off at the stop: the stand-in holds it, and the page goes on to the last drop.
        Trip.act(trip.get())
        assertTrue(Trip.follow(trip) { Screens.text(trip.get(), R.id.tvDropNumber) == "2" })
        assertEquals(1, Trip.booking(id).getInt("stopsDropped"))

        // The last drop off, at the destination, opens the payment page; Complete asks the cash received, the total at first.
        Driver.moveTo(10.78, 106.72)
        assertTrue(Screens.until { Main.driver().contains("[106.72,10.78]") })
        Trip.act(trip.get())
        assertTrue(Trip.follow(trip) { shows(trip.get(), R.id.tvPaymentCompleted) })
        Trip.act(trip.get(), R.id.tvPaymentCompleted)
        val received = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edtAmount)
        received.setText((received.text.toString().toDouble() + 10).toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()

        // Ten more than the total: the change is shown, and sent to the passenger's wallet.
        val change = ShadowDialog.getLatestDialog()
        assertEquals(trip.get().getString(R.string.msg_return_change_options, "$10.00"), change.findViewById<TextView>(R.id.tvTitle).text.toString())
        change.findViewById<View>(R.id.btnTransferToPax).performClick()

        // The receipt names the passenger and shows the fare the stand-in charged, which it holds as paid, with the change.
        assertTrue(Trip.follow(trip) { shows(trip.get(), R.id.tvTotalTop) })
        assertEquals("Alex Rider", Screens.text(trip.get(), R.id.tvFullNamePsg))
        val held = Trip.booking(id)
        assertEquals("paid", held.getString("paymentStatus"))
        assertEquals(10.0, held.getDouble("changedAmount"), 0.001)
        // Metered on the map's route from the pickup by way of the stop (4.7 km), not on the straight line (2.4 km).
        assertEquals(4.7, held.getDouble("distanceTour") / 1000, 0.05)
        assertEquals(String.format("$%.2f", held.getDouble("total")), Screens.text(trip.get(), R.id.tvTotalTop))
    }

    @Test
    fun theDriverChangesTheDestinationOnTheTripPage() {
        val (id, trip) = Trip.accepted()
        assertTrue(Trip.take(trip, R.string.pick_up))
        assertTrue(Trip.take(trip, R.string.drop_off))

        // Under way, the destination may be changed: the picker lists the fleet's map places that match.
        assertTrue(Trip.follow(trip) { shows(trip.get(), R.id.imvEditDestination) })
        trip.get().findViewById<View>(R.id.imvEditDestination).performClick()
        val asked = shadowOf(trip.get()).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(LocationActivity::class.java, asked.intent).setup().get()
        picker.findViewById<EditText>(R.id.edtSearch).setText("harbour town")
        val places = picker.findViewById<ListView>(R.id.lvPlaces)
        assertTrue(Screens.until { places.count == 1 && places.adapter.getItem(0) == "Harbour Town" })
        places.performItemClick(null, 0, 0)
        assertTrue(Screens.until { picker.isFinishing })
        shadowOf(trip.get()).receiveResult(asked.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        // The stand-in holds the new destination, and the page shows it.
        assertTrue(Trip.follow(trip) { Screens.text(trip.get(), R.id.tvDestination) == "Harbour Town" })
        assertEquals("Harbour Town", Trip.booking(id).getString("destination"))
    }

    @Test
    fun aCardTripWithoutStopsIsMeteredOnItsRouteAndGetsTheBillingStandInsUnpaidAnswer() {
        val (id, trip) = Trip.accepted(extra = ""","paymentType":2""")
        assertTrue(Trip.take(trip, R.string.pick_up))
        // Picked up off the booked place, dropped off with no stop on the way.
        Driver.moveTo(10.775, 106.71)
        assertTrue(Screens.until { Main.driver().contains("[106.71,10.775]") })
        assertTrue(Trip.take(trip, R.string.drop_off))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) // the app takes a fix every 5 s at most
        Driver.moveTo(10.78, 106.72)
        assertTrue(Screens.until { Main.driver().contains("[106.72,10.78]") })
        Trip.act(trip.get())
        assertTrue(Trip.follow(trip) { shows(trip.get(), R.id.tvPaymentCompleted) })
        // Metered on the map's route from the booked pick-up (2.5 km), not on the straight line from where the trip began (1.2 km).
        assertEquals(2.45, Trip.booking(id).getDouble("distanceTour") / 1000, 0.05)
        Trip.act(trip.get(), R.id.tvPaymentCompleted)

        // The card is not charged: the payment-failed sheet gives the stand-in's answer, and the trip stays unpaid.
        assertTrue(Trip.follow(trip) {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.tv_content_mess)?.text?.contains("Card payment is not available") == true
        })
        assertEquals("pending", Trip.booking(id).getString("paymentStatus"))
    }

    @Test
    fun aNoShowIsReportedWhenTheCountdownEnds() {
        val (id, trip) = Trip.accepted()
        Main.standIn("/dev/fleet", """{"noShowCountdown":2}""")
        assertTrue(Trip.follow(trip) { Trip.step(trip.get()) == trip.get().getString(R.string.arrived) })
        assertFalse(shows(trip.get(), R.id.imv_no_show)) // not before arrival
        assertTrue(Trip.take(trip, R.string.pick_up))

        // The wait is counted in minutes on the page; when it ends, the no-show control shows.
        assertTrue(Trip.follow(trip) { Screens.text(trip.get(), R.id.tv_time).startsWith("00:") })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertTrue(shows(trip.get(), R.id.imv_no_show))
        Trip.act(trip.get(), R.id.imv_no_show)
        assertTrue(Trip.follow(trip) { Trip.booking(id).getString("status") == "noShow" })
    }

    @Test
    fun aPickUpTappedTwiceIsCheckedAndTheTripGoesOn() {
        val (id, trip) = Trip.accepted()
        assertTrue(Trip.take(trip, R.string.pick_up))

        // A double tap: the stand-in refuses the second pick-up, so the app checks the booking, still the driver's.
        val step = trip.get().findViewById<View>(R.id.btn_arrived2)
        step.performClick(); step.performClick()
        assertTrue(Trip.follow(trip) { Trip.step(trip.get()) == trip.get().getString(R.string.drop_off) })
        Screens.until(3) { false }
        Trip.act(trip.get())
        assertTrue(Trip.follow(trip) { Trip.booking(id).getString("status") == "droppedOff" })
    }

    @Test
    fun aRelaunchInTheMiddleOfATripReopensItsPage() {
        val (id, trip) = Trip.accepted()
        assertTrue(Trip.take(trip, R.string.pick_up))

        // The app is closed and started again: its auto-login opens the main screen, which opens the trip on its step.
        trip.pause().stop().destroy()
        val page = Trip.relaunch()
        assertTrue(Trip.follow(page) { Trip.step(page.get()) == page.get().getString(R.string.pick_up) })
        assertTrue(Trip.take(page, R.string.drop_off))
        assertEquals("engaged", Trip.booking(id).getString("status"))
    }

    @Test
    fun aTripAssignedWhileTheAppWasClosedOpensAtTheNextStart() {
        Main.open().finish()
        val id = JSONObject(Main.standIn("/dev/bookings", """{"driver":"drv-1","pickup":{"address":"3 Dispatch Row"}}""")).getString("bookId")

        // The login answer carries the trip: the main screen opens its page.
        val page = Trip.relaunch()
        assertTrue(Trip.follow(page) { Screens.text(page.get(), R.id.tv_book_id) == id })
        assertEquals(page.get().getString(R.string.arrived), Trip.step(page.get()))
    }
}
