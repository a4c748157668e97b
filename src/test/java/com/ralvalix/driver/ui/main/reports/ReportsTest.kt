package com.ralvalix.driver.ui.main.reports

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.Main
import com.ralvalix.driver.ui.wallets.Money
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Driver
import testsupport.Screens
import testsupport.StandInServer
import unnamed.ReportFragment

/** The reports tab's earnings of today, its earnings detail and the settlement. */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {

    /**
     * Runs after each test so that saved settings do not carry over.
     */
    @After
    fun clear() = Driver.clearSettings()

    private val cashTrip = mutableListOf<String>()

    /** A cash trip and a wallet-paid trip done today, then the reports tab. */
    private fun reports(): Pair<Activity, View> {
        Driver.useStandIn()
        // Each POST to /dev/trips returns JSON holding the new trip's bookId. The first uses the
        // default body, and the second sets paymentType 13.
        cashTrip += JSONObject(Money.dev("/dev/trips", "{}")).getString("bookId")
        cashTrip += JSONObject(Money.dev("/dev/trips", """{"paymentType":13}""")).getString("bookId")
        val main = Main.open()
        // Tab 2 of the main screen is the reports tab.
        Main.tab(main, 2)
        return main to Screens.page<ReportFragment>(main).requireView()
    }

    @Test
    fun todaysEarningsShowAndOpenTheEarningsDetailAndTheSettlement() {
        val (main, tab) = reports()
        // "2" is the two trips that reports() made today.
        assertTrue(Driver.until { tab.findViewById<TextView>(R.id.tvTodayTrips).text == "2" })
        assertTrue(tab.findViewById<TextView>(R.id.tvTodayEarning).text.contains("$"))
        tab.findViewById<View>(R.id.btnEarning).performClick()
        // The `!!` fails the test if the tap started no screen.
        val earning = Screens.open(Driver.nextScreen(main)!!)
        assertEquals("2", Screens.text(earning, R.id.tvRides))
        // The tab view stays attached to main, so its buttons still work after the earnings screen
        // has been opened.
        tab.findViewById<View>(R.id.btnSettlement).performClick()
        val settlement = Screens.open(Driver.nextScreen(main)!!)
        assertTrue(Driver.until { Money.shows(settlement, "Pending") })
    }

    @Test
    fun theBookingDetailShowsTheFareRowsAndTotalsAndMailsTheReport() {
        val (main, tab) = reports()
        tab.findViewById<View>(R.id.btnBookingDetail).performClick()
        // The filter screen comes first, and its View button opens the fare report.
        val filter = Screens.open(Driver.nextScreen(main)!!)
        filter.findViewById<View>(R.id.btnView).performClick()
        val fare = Screens.open(Driver.nextScreen(filter)!!)
        val rows = fare.findViewById<android.widget.ListView>(R.id.lvAllReport)
        // There is one fare row for each of the two seeded trips.
        assertTrue(Driver.until { rows.adapter?.count == 2 })
        assertEquals("2", Screens.text(fare, R.id.tvTotalNumber))
        val mail = fare.findViewById<unnamed.Header>(R.id.header).getToolBar().menu
        // The mail action appears only after the report loads, so it is polled before the click.
        assertTrue(Screens.until { mail.findItem(R.id.actionMail)?.isVisible == true })
        mail.performIdentifierAction(R.id.actionMail, 0)
        val dialog = Money.dialog()!!
        dialog.findViewById<EditText>(R.id.edtMail)!!.setText("boss@fleet.test")
        dialog.findViewById<Button>(R.id.btnSend)!!.performClick()
        assertTrue(Driver.until { Main.standIn("/dev/state").contains("boss@fleet.test") })
    }

    @Test
    fun theBookingDetailOffersARetryWhenTheServerIsGone() {
        val (main, tab) = reports()
        tab.findViewById<View>(R.id.btnBookingDetail).performClick()
        val filter = Screens.open(Driver.nextScreen(main)!!)
        // With the server stopped before View, the fare screen's request fails.
        StandInServer.stop()
        filter.findViewById<View>(R.id.btnView).performClick()
        val fare = Screens.open(Driver.nextScreen(filter)!!)
        // On failure, the no-result view shows, and neither the progress bar nor the pull spinner
        // is left running.
        assertTrue(Driver.until { Screens.shown(fare, R.id.tvNoResultLM) })
        assertFalse(Screens.shown(fare, R.id.pbReport))
        assertFalse(fare.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list).isRefreshing)
    }
}
