package com.ralvalix.driver.ui.voip

import android.app.NotificationManager
import android.content.Context
import android.view.View
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.Main
import com.ralvalix.driver.ui.wallets.Money
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Driver
import testsupport.Screens
import unnamed.Book
import unnamed.GsonModule

/** Job 27: the passenger called from the trip page on the in-app call screen; the passenger's call rings, and unanswered it is missed. */
@RunWith(RobolectricTestRunner::class)
class CallTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theTripPageCallsThePassengerAndThePassengersCallRingsThenIsMissed() {
        val main = Main.open()
        // As in ChatTest: the booking the stand-in assigned is stored as the app stores an accepted one.
        val json = JSONObject(Main.standIn("/dev/bookings", """{"driver":"drv-1"}""")).getJSONObject("booking").toString()
        val book = GsonModule().provideGson().fromJson(json, Book::class.java).also { main.viewModel!!.repository.saveBook(it) }
        val trip = Screens.open(BooksActivity.createIntent(main, book.bookId))
        assertTrue(Screens.until { trip.findViewById<View>(R.id.btn_call)?.isShown == true })
        trip.findViewById<View>(R.id.btn_call).performClick()
        val call = Screens.open(checkNotNull(Driver.nextScreen(trip)))
        assertEquals(CallActivity::class.java, call.javaClass)
        // It calls the passenger's VoIP account, which the stand-in's booking carries.
        assertEquals(listOf("Alex", "pax-1@demo", "OutgoingInit"), Money.texts(call.window.decorView))

        // The passenger calls: the call screen opens on the incoming call, with its ongoing notification.
        val app = RuntimeEnvironment.getApplication()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        Main.standIn("/dev/call", """{"bookId":"${book.bookId}","state":"IncomingReceived"}""")
        assertTrue(Screens.until { notifications.allNotifications.any { shadowOf(it).contentText == "Incoming call from Alex Rider" } })
        val ringing = shadowOf(app).nextStartedActivity
        assertEquals(CallActivity::class.java.name, ringing.component?.className)
        assertTrue(Money.shows(Screens.open(ringing), "IncomingReceived"))

        // It ends unanswered: the ringing notification goes, a missed call is notified.
        Main.standIn("/dev/call", """{"bookId":"${book.bookId}","state":"End"}""")
        val missed = app.getString(R.string.voip_missed_call)
        assertTrue(Screens.until { notifications.allNotifications.any { shadowOf(it).contentText == missed } })
        assertTrue(notifications.allNotifications.none { shadowOf(it).contentText == "Incoming call from Alex Rider" })
    }
}
