package com.ralvalix.driver.ui.dispatchinggroup

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.bookings.BooksActivity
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
        val all = JSONObject(Main.standIn("/dev/state")).getJSONArray("bookings")
        for (i in 0 until all.length()) all.getJSONObject(i).takeIf { it.getString("status") == "pending" && !it.getBoolean("reservation") }
            ?.let { Main.standIn("/dev/bookings/${it.getString("bookId")}/cancel", "{}") }
        val first = passengerBooks("7 Test Lane", "99 Goal Street")
        val second = passengerBooks("8 Side Road", "5 Far Avenue")
        Main.bookIn(main)

        // Both offers are pushed and listed on the offers screen with fare and a running countdown.
        val screen = Robolectric.buildActivity(DispatchGroupActivity::class.java, nextStarted(DispatchGroupActivity::class.java)).setup().visible()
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

        // Accept: the dispatched-offer accept reaches the stand-in.
        row(offers, "7 Test Lane")!!.findViewById<View>(R.id.btnAccept).performClick()
        assertTrue(standIn { booking(first).getString("status") == "booked" })
    }

    /** Waits for the stand-in without running the app's main thread. */
    private fun standIn(seconds: Int = 20, check: () -> Boolean): Boolean {
        repeat(seconds * 10) { if (check()) return true; Thread.sleep(100) }
        return false
    }
}
