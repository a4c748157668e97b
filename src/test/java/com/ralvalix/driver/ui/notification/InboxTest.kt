package com.ralvalix.driver.ui.notification

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.shadows.ShadowDialog
import testsupport.Driver
import testsupport.Screens
import unnamed.MoreFragment
import unnamed.getUnreadCount

/** The inbox from the More tab lists on open, shows a pushed message live and as a notification, opens and deletes it; the unread dots follow the count live. */
@RunWith(RobolectricTestRunner::class)
class InboxTest {

    @After
    fun clear() = Driver.clearSettings()

    private fun titles(list: RecyclerView): List<String> {
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvNotificationTitle).text.toString() }
    }

    @Test
    fun theInboxListsOnOpenShowsAPushedMessageLiveOpensItAndDeletesIt() {
        val intent = Screens.fromMore(R.id.tvNotification)
        val inbox = Screens.open(intent)
        val list = inbox.findViewById<RecyclerView>(R.id.rvNotification)
        assertTrue(Screens.until { titles(list) == listOf("Welcome aboard", "Airport queue rules") })

        Main.standIn("/dev/inbox", """{"subject":"Shift change","body":"Night shifts start at ten"}""")
        assertTrue(Screens.until { titles(list).firstOrNull() == "Shift change" })
        val app = RuntimeEnvironment.getApplication()
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertTrue(shown.any { shadowOf(it).contentText == "Shift change" })

        Screens.tap(list, 0)
        val detail = Screens.open(checkNotNull(shadowOf(inbox).nextStartedActivity))
        assertTrue(Screens.until { Screens.text(detail, R.id.tvTitle) == "Shift change" })
        shadowOf(detail).clickMenuItem(R.id.actionDelete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(Screens.until { detail.isFinishing })

        // Opened again, the inbox lists what the stand-in holds: the message is gone.
        val again = Screens.open(intent).findViewById<RecyclerView>(R.id.rvNotification)
        assertTrue(Screens.until { titles(again) == listOf("Welcome aboard", "Airport queue rules") })
    }

    @Test
    fun theUnreadDotsFollowTheCountLiveAsMessagesAreReadAndPushed() {
        val main = Screens.main()
        val dots = { listOf(Screens.shown(main, R.id.unreadBadge), Screens.shown(main, R.id.viewUnread)) }
        val counts = { "${main.viewModel!!.repository.getUnreadCount()} " + Regex("\"unread\":(\\d+)").find(Main.standIn("/dev/state"))!!.groupValues[1] }
        assertTrue(Screens.until { dots() == listOf(true, true) }) // the seed's two unread messages

        // Each message read from the list and its detail screen, with the main screen left open: the count is the stand-in's.
        Screens.page<MoreFragment>(main).requireView().findViewById<View>(R.id.tvNotification).performClick()
        val inbox = Screens.open(Driver.nextScreen(main)!!)
        val list = inbox.findViewById<RecyclerView>(R.id.rvNotification)
        for (left in 1 downTo 0) {
            assertTrue(Screens.until { titles(list).size == 2 })
            Screens.tap(list, 1 - left)
            val detail = Screens.open(checkNotNull(shadowOf(inbox).nextStartedActivity))
            assertTrue(Screens.until { counts() == "$left $left" })
            detail.finish()
            assertEquals(listOf(left > 0, left > 0), dots()) // one left: both dots stay; none: both go
        }

        Main.standIn("/dev/inbox", """{"subject":"Shift change","body":"Night shifts start at ten"}""")
        assertTrue(Screens.until { dots() == listOf(true, true) && counts() == "1 1" })
        // Opened from its notification, the pushed message is read by its detail screen alone.
        val tray = shadowOf(main.getSystemService(NotificationManager::class.java)).allNotifications
        Screens.open(shadowOf(tray.first { shadowOf(it).contentText == "Shift change" }.contentIntent).savedIntent)
        assertTrue(Screens.until { dots() == listOf(false, false) && counts() == "0 0" })
    }
}
