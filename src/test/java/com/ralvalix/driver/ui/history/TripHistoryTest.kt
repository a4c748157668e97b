/*
 * Opens trip history from the main screen's reports tab and checks its receipt lists and receipt
 * detail against trips created through Money.dev on /dev/trips. The history helper switches to tab
 * 2, presses the history button on ReportFragment and opens the started screen. It returns that
 * screen with HistoryFragment's child fragments, which are the tab pages. Rides are the
 * ReceiptListFragment whose type argument is transport, and deliveries are the
 * ReceiptDeliveryFragment. One test reports an issue across a recreation and checks the mail
 * intent, and the other checks which list each trip lands in and mails a receipt.
 */
package com.ralvalix.driver.ui.history

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.Main
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import com.ralvalix.driver.ui.wallets.Money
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
import testsupport.Driver
import testsupport.Screens
import unnamed.HistoryFragment
import unnamed.ReceiptDeliveryFragment
import unnamed.ReceiptListFragment
import unnamed.ReportFragment

/** The reports tab opens the trip history of rides and deliveries; a ride's receipt opens, is e-mailed, and an issue with it is reported, a rotation in between. */
@RunWith(RobolectricTestRunner::class)
class TripHistoryTest {

    @After
    fun clear() = Driver.clearSettings()

    /** The trip history, opened from the reports tab, and its tabs' pages. */
    private fun history(main: MainActivity): Pair<Activity, List<Fragment>> {
        Main.tab(main, 2)
        Screens.page<ReportFragment>(main).requireView().findViewById<View>(R.id.btnHistory).performClick()
        val history = Screens.open(Driver.nextScreen(main)!!)
        return history to Screens.page<HistoryFragment>(history as FragmentActivity).childFragmentManager.fragments
    }

    /**
     * first throws NoSuchElementException when no list page has type transport, which fails the
     * test at once.
     */
    private fun rides(tabs: List<Fragment>): View = tabs.filterIsInstance<ReceiptListFragment>().first { it.arguments?.getString("type") == "transport" }.requireView()

    @Test
    fun aRidesIssueIsReportedToTheFleetsSupportUnderTheFleetsName() {
        val main = Main.open()
        // The bookId comes from the server's answer to the posted trip, and the ride row must show
        // it after a hash sign.
        val bookId = JSONObject(Money.dev("/dev/trips", "{}")).getString("bookId")
        val (history, tabs) = history(main)
        val rides = rides(tabs)
        assertTrue(Driver.until { Money.texts(rides).contains("#$bookId") })
        val list = rides.findViewById<ListView>(R.id.lvReceipt)
        list.performItemClick(list.getChildAt(0), 0, 0)
        // Built with Robolectric.buildActivity instead of Screens.open so that the controller can
        // recreate the screen later.
        val screen = Robolectric.buildActivity(ReceiptDetailActivity::class.java, Driver.nextScreen(history)!!).setup()
        screen.get().findViewById<View>(R.id.btnReportIssues).performClick()
        // The expected subject is filled from the string resource with the fleet's name and the
        // bookId. The dialog must show it both before and after recreation.
        val subject = main.getString(R.string.report_issues_subject, "Demo Cabs", bookId)
        assertTrue(Driver.until { Money.dialogText() == subject })
        screen.recreate() // a rotation while the question is up: it stays
        assertTrue(Driver.until { Money.dialogText() == subject })
        Money.confirm()
        val mail = Driver.nextScreen(screen.get())!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The report is a SENDTO intent with a mailto address, carrying the subject shown in the
        // dialog.
        assertEquals("mailto:support@demo.invalid", mail.dataString)
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun theHistoryListsRideAndDeliveryReceiptsAndAReceiptIsMailed() {
        val main = Main.open()
        val ride = JSONObject(Money.dev("/dev/trips", "{}"))
        val delivery = JSONObject(Money.dev("/dev/trips", """{"delivery":true}"""))
        val (history, tabs) = history(main)
        val rides = rides(tabs)
        val deliveries = tabs.filterIsInstance<ReceiptDeliveryFragment>().first().requireView()
        // The transport tab lists the ride, with its addresses, and the delivery tab the delivery.
        assertTrue(Driver.until { Money.texts(rides).contains("#" + ride.getString("bookId")) })
        assertTrue(Money.texts(rides).contains("12 Market Street"))
        // The delivery's bookId must not appear on the transport tab, so the two lists are split
        // by trip type.
        assertFalse(Money.texts(rides).contains("#" + delivery.getString("bookId")))
        assertTrue(Driver.until { Money.texts(deliveries).any { it.contains(delivery.getString("bookId")) } })

        val list = rides.findViewById<ListView>(R.id.lvReceipt)
        list.performItemClick(list.getChildAt(0), 0, 0)
        val detail = Screens.open(Driver.nextScreen(history)!!)
        // The detail must show the ride's total formatted with %.2f, for example 12.5 shown as
        // 12.50.
        assertTrue(Driver.until { Money.shows(detail, "%.2f".format(ride.getDouble("total"))) })
        assertEquals("Alex Rider", Screens.text(detail, R.id.tvName))

        assertTrue(shadowOf(detail).clickMenuItem(R.id.actionMail))
        val mail = Money.dialog()!!
        mail.findViewById<EditText>(R.id.edtMail)!!.setText("dana@demo.invalid")
        mail.findViewById<Button>(R.id.btnSend)!!.performClick()
        assertTrue(Driver.until { Money.dialogText().contains("dana@demo.invalid") })
        // The send is checked on the server as well: /dev/state must contain the recipient and
        // bookId pair the app sent.
        assertTrue(Money.get("/dev/state").contains("""{"to":"dana@demo.invalid","bookId":"${ride.getString("bookId")}"}"""))
    }
}
