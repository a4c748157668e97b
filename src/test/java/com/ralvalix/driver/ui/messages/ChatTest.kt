package com.ralvalix.driver.ui.messages

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.os.Process
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.Main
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
import testsupport.Trip
import unnamed.ChatMessage

/** From the trip page, a chat message to the passenger and one back, shown live and as a notification. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    @After
    fun clear() = Driver.clearSettings()

    private fun texts(chat: android.app.Activity): List<String?> {
        val adapter = chat.findViewById<ListView>(R.id.lvMessages).adapter
        return (0 until adapter.count).map { (adapter.getItem(it) as ChatMessage).message }
    }

    @Test
    fun aMessageGoesToThePassengerAndTheAnswerShowsLiveAndAsANotification() {
        // The passenger's offer, accepted: its trip page is open.
        val (bookId, page) = Trip.accepted()
        val trip = page.get()
        assertTrue(Screens.until { trip.findViewById<View>(R.id.btn_message) != null })
        trip.findViewById<View>(R.id.btn_message).performClick()
        val intent = checkNotNull(Driver.nextScreen(trip))
        val chat = Screens.open(intent)

        chat.findViewById<EditText>(R.id.edtMessages).setText("On my way")
        chat.findViewById<View>(R.id.imvSend).performClick()
        assertEquals(listOf("On my way"), texts(chat))
        // The stand-in holds it: the conversation opened again loads it from there.
        assertTrue(Screens.until { texts(Screens.open(intent)) == listOf("On my way") })

        Main.standIn("/dev/chat", """{"bookId":"$bookId","message":"I'm at the door"}""")
        assertTrue(Screens.until { texts(chat) == listOf("On my way", "I'm at the door") })

        // With the app in the background, the next answer comes as a notification.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().also {
            it.pid = Process.myPid(); it.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED }))
        Main.standIn("/dev/chat", """{"bookId":"$bookId","message":"Gate code 42"}""")
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(Screens.until { notifications.allNotifications.any { shadowOf(it).contentText == "Gate code 42" } })
    }
}
