package com.ralvalix.driver.ui.dispatchinggroup

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ncorti.slidetoact.SlideToActView
import com.ralvalix.driver.ui.main.Main
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import testsupport.Screens

/** Jobs 16, 17, 20-23: offers pushed to the booked-in driver, accept or deny, and the trip to its end. */
@RunWith(RobolectricTestRunner::class)
class DispatchOfferTest {

    @After
    fun clear() = testsupport.Driver.clearSettings()

    private fun booking(id: String): JSONObject {
        val all = JSONObject(Main.standIn("/dev/state")).getJSONArray("bookings")
        return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getString("bookId") == id }
    }

    /** A passenger near the driver asks for a trip; returns its booking id. */
    private fun passengerBooks(pickup: String, destination: String): String =
        JSONObject(Main.standIn("/dev/bookings", """{"pickup":{"address":"$pickup","geo":[106.70,10.77]},"destination":{"address":"$destination","geo":[106.72,10.78]}}"""))
            .getString("bookId")

    private fun nextStarted(cls: Class<*>, seconds: Int = 20): Intent {
        var next: Intent? = null
        check(Screens.until(seconds) {
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            next?.component?.className == cls.name
        }) { "${cls.simpleName} not opened" }
        return next!!
    }

    private fun rows(offers: Activity): List<View> {
        val list = offers.findViewById<RecyclerView>(R.id.rcv_dispatch)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun row(offers: Activity, pickup: String): View? =
        rows(offers).firstOrNull { it.findViewById<TextView>(R.id.tvPickUp).text.toString() == pickup }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun twoOffersListedOneDeniedTheOtherRunToItsEnd() {
        val main = Main.open()
        Main.standIn("/dev/fleet", """{"offerInterval":120}""")
        // The seed's waiting passengers give up, so the offers are the two bookings below.
        passengersGiveUp()
        val first = passengerBooks("7 Test Lane", "99 Goal Street")
        val second = passengerBooks("8 Side Road", "5 Far Avenue")
        Main.bookIn(main)

        // Both offers are pushed and listed on the offers screen with fare and a running countdown.
        val screen = offersScreen()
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
        val trip = accept(offers, "7 Test Lane")
        assertEquals("booked", booking(first).getString("status"))
        assertEquals(trip.get().getString(R.string.arrived), step(trip.get()))

        // Arrived: the stand-in hears it and the page offers Pick up.
        slide(trip.get())
        assertTrue(follow(trip) { step(trip.get()) == trip.get().getString(R.string.pick_up) })
        assertEquals("arrived", booking(first).getString("status"))

        // Picked up: it reaches the stand-in, which has the passenger on board, and the page offers Drop off.
        slide(trip.get()); confirm()
        assertTrue(follow(trip) { step(trip.get()) == trip.get().getString(R.string.drop_off) })
        assertEquals("engaged", booking(first).getString("status"))
    }

    @Test
    fun anAcceptedTripSendsSosAndTheDriversCancel() {
        val main = Main.open()
        passengersGiveUp()
        val id = passengerBooks("7 Test Lane", "99 Goal Street")
        Main.bookIn(main)
        val offers = offersScreen()
        assertTrue(Screens.until { row(offers.get(), "7 Test Lane") != null })
        val trip = accept(offers.get(), "7 Test Lane")
        slide(trip.get())
        assertTrue(follow(trip) { step(trip.get()) == trip.get().getString(R.string.pick_up) })

        // SOS from the trip page reaches the stand-in.
        trip.get().findViewById<View>(R.id.cst_sos).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnCallPolice).performClick()
        assertTrue(Screens.until { JSONObject(Main.standIn("/dev/state")).getJSONArray("drivers").getJSONObject(0).getJSONArray("sos").length() == 1 })

        // The driver's cancel reaches it: the booking waits for another driver.
        trip.get().findViewById<View>(R.id.btn_cancel).performClick(); confirm()
        assertTrue(Screens.until { booking(id).isNull("driverId") })
        assertEquals("pending", booking(id).getString("status"))
    }

    private fun passengersGiveUp() {
        val all = JSONObject(Main.standIn("/dev/state")).getJSONArray("bookings")
        for (i in 0 until all.length()) all.getJSONObject(i).takeIf { it.getString("status") == "pending" && !it.getBoolean("reservation") }
            ?.let { Main.standIn("/dev/bookings/${it.getString("bookId")}/cancel", "{}") }
    }

    private fun offersScreen(): ActivityController<DispatchGroupActivity> =
        Robolectric.buildActivity(DispatchGroupActivity::class.java, nextStarted(DispatchGroupActivity::class.java)).setup().visible()

    /** Accepts the listed offer and returns the trip screen it opens. */
    private fun accept(offers: Activity, pickup: String): ActivityController<BooksActivity> {
        row(offers, pickup)!!.findViewById<View>(R.id.btnAccept).performClick()
        return Robolectric.buildActivity(BooksActivity::class.java, nextStarted(BooksActivity::class.java)).setup().visible()
    }

    /** Idles until the check holds; the trip screen's own restarts (single-top) reach it as new intents. */
    private fun follow(trip: ActivityController<BooksActivity>, check: () -> Boolean): Boolean = Screens.until {
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == BooksActivity::class.java.name }?.let { trip.newIntent(it) }
        check()
    }

    /** The trip page's next step, as its step button reads. */
    private fun step(trip: Activity): String =
        if (Screens.shown(trip, R.id.btn_arrived2)) Screens.text(trip, R.id.btn_arrived2)
        else trip.findViewById<SlideToActView>(R.id.btn_arrived).text.toString()

    /** Takes the step: taps the button, or slides the slider to its end. */
    private fun slide(trip: Activity) {
        if (Screens.shown(trip, R.id.btn_arrived2)) trip.findViewById<View>(R.id.btn_arrived2).performClick()
        else trip.findViewById<SlideToActView>(R.id.btn_arrived).let { it.onSlideCompleteListener?.onSlideComplete(it) }
        Screens.until(1) { false }
    }

    /** Confirms the dialog the step asked, if it asked one. */
    private fun confirm() {
        Screens.until(1) { false }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<Button>(android.R.id.button1)?.performClick()
    }

    /** Waits for the stand-in without running the app's main thread. */
    private fun standIn(seconds: Int = 20, check: () -> Boolean): Boolean {
        repeat(seconds * 10) { if (check()) return true; Thread.sleep(100) }
        return false
    }
}
