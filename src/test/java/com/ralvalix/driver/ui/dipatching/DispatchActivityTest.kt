package com.ralvalix.driver.ui.dipatching

import android.view.View
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.Main
import com.ralvalix.driver.ui.main.MainActivity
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
import testsupport.Driver
import testsupport.Screens
import testsupport.Trip

/** The single offer (DispatchActivity), opened by the main screen when the driver comes back to it with an offer current. */
@RunWith(RobolectricTestRunner::class)
class DispatchActivityTest {

    @After
    fun clear() = Driver.clearSettings()

    /** The offer of [pickup] shows on the offers screen, which the driver leaves with Back; the main screen then opens it alone (each screen covers the main one while open). */
    private fun singleOffer(main: ActivityController<MainActivity>, pickup: String): ActivityController<DispatchActivity> {
        main.pause()
        val offers = Trip.offersScreen()
        check(Screens.until { Trip.row(offers.get(), pickup) != null }) { "offer not listed" }
        offers.get().onBackPressed()
        offers.pause().stop().destroy()
        main.resume()
        main.pause()
        val single = Robolectric.buildActivity(DispatchActivity::class.java, Trip.nextStarted(DispatchActivity::class.java)).setup().visible()
        assertTrue(Screens.until { Screens.text(single.get(), R.id.tvPickUp) == pickup })
        return single
    }

    @Test
    fun theSingleOfferIsDeniedOrAcceptedAtTheStandIn() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Driver.signIn()).setup().visible()
        Trip.passengersGiveUp()
        val first = Trip.passengerBooks("7 Test Lane", "99 Goal Street")
        Main.bookIn(main.get())

        // Deny: the stand-in no longer offers it to this driver, and the screen closes.
        val denied = singleOffer(main, "7 Test Lane")
        assertEquals("99 Goal Street", Screens.text(denied.get(), R.id.tvDestination))
        denied.get().findViewById<View>(R.id.btnDeny).performClick()
        assertTrue(denied.get().isFinishing)
        assertTrue(Trip.standIn { Trip.booking(first).getJSONArray("deniedBy").toString() == "[\"drv-1\"]" })
        denied.pause().stop().destroy()
        main.resume()
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit // the offers screen the main screen reopened with it

        // Accept: the next offer is the driver's trip at the stand-in, and its page opens.
        val second = Trip.passengerBooks("8 Side Road", "5 Far Avenue")
        val accepted = singleOffer(main, "8 Side Road")
        accepted.get().findViewById<View>(R.id.btnAccept).performClick()
        Trip.nextStarted(BooksActivity::class.java)
        assertEquals("booked", Trip.booking(second).getString("status"))
    }
}
