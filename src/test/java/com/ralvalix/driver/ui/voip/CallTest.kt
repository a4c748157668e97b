package com.ralvalix.driver.ui.voip

import android.app.NotificationManager
import android.content.Context
import android.view.View
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.Main
import com.ralvalix.driver.ui.wallets.Money
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Driver
import testsupport.Screens
import testsupport.Trip

/** The passenger called from the trip page on the in-app call screen; the passenger's call rings, and unanswered it is missed. */
@RunWith(RobolectricTestRunner::class)
class CallTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theTripPageCallsThePassengerAndThePassengersCallRingsThenIsMissed() {
        // The passenger's offer, accepted: its trip page is open.
        val (bookId, page) = Trip.accepted()
        val trip = page.get()
        assertTrue(Screens.until { trip.findViewById<View>(R.id.btn_call)?.isShown == true })
        trip.findViewById<View>(R.id.btn_call).performClick()
        val screen = Robolectric.buildActivity(CallActivity::class.java, checkNotNull(Driver.nextScreen(trip))).setup()
        val call = screen.get()
        // It calls the passenger's VoIP account, which the stand-in's booking carries.
        assertEquals(listOf("Alex", "pax-1@demo", "OutgoingInit"), Money.texts(call.window.decorView))

        // The passenger calls: the call screen opens on the incoming call, with its ongoing notification.
        val app = RuntimeEnvironment.getApplication()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        Main.standIn("/dev/call", """{"bookId":"$bookId","state":"IncomingReceived"}""")
        assertTrue(Screens.until { notifications.allNotifications.any { shadowOf(it).contentText == "Incoming call from Alex Rider" } })
        val ringing = shadowOf(app).nextStartedActivity
        assertEquals(CallActivity::class.java.name, ringing.component?.className)
        screen.newIntent(ringing) // the call screen is on top, and is single top: it opens again on the new state
        assertTrue(call.isFinishing)
        assertTrue(Money.shows(Screens.open(checkNotNull(shadowOf(call).nextStartedActivity)), "IncomingReceived"))

        // It ends unanswered: the ringing notification goes, a missed call is notified.
        Main.standIn("/dev/call", """{"bookId":"$bookId","state":"End"}""")
        val missed = app.getString(R.string.voip_missed_call)
        assertTrue(Screens.until { notifications.allNotifications.any { shadowOf(it).contentText == missed } })
        assertTrue(notifications.allNotifications.none { shadowOf(it).contentText == "Incoming call from Alex Rider" })
    }
}
