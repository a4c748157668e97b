package com.ralvalix.driver.ui.history

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.Main
import com.ralvalix.driver.ui.wallets.Money
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Driver
import testsupport.Screens
import unnamed.HistoryFragment
import unnamed.ReceiptDeliveryFragment
import unnamed.ReceiptListFragment
import unnamed.ReportFragment

/** Job 41: the reports tab opens the trip history of rides and deliveries; a ride's receipt opens and is e-mailed. */
@RunWith(RobolectricTestRunner::class)
class TripHistoryTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theHistoryListsRideAndDeliveryReceiptsAndAReceiptIsMailed() {
        val main = Main.open()
        val ride = JSONObject(Money.dev("/dev/trips", "{}"))
        val delivery = JSONObject(Money.dev("/dev/trips", """{"delivery":true}"""))
        Main.tab(main, 2)
        Screens.page<ReportFragment>(main).requireView().findViewById<View>(R.id.btnHistory).performClick()
        val history = Screens.open(Driver.nextScreen(main)!!)
        val tabs = Screens.page<HistoryFragment>(history as FragmentActivity).childFragmentManager.fragments
        val rides = tabs.filterIsInstance<ReceiptListFragment>().first { it.arguments?.getString("type") == "transport" }.requireView()
        val deliveries = tabs.filterIsInstance<ReceiptDeliveryFragment>().first().requireView()
        // The transport tab lists the ride, with its addresses, and the delivery tab the delivery.
        assertTrue(Driver.until { Money.texts(rides).contains("#" + ride.getString("bookId")) })
        assertTrue(Money.texts(rides).contains("12 Market Street"))
        assertFalse(Money.texts(rides).contains("#" + delivery.getString("bookId")))
        assertTrue(Driver.until { Money.texts(deliveries).any { it.contains(delivery.getString("bookId")) } })

        val list = rides.findViewById<ListView>(R.id.lvReceipt)
        list.performItemClick(list.getChildAt(0), 0, 0)
        val detail = Screens.open(Driver.nextScreen(history)!!)
        assertTrue(Driver.until { Money.shows(detail, "%.2f".format(ride.getDouble("total"))) })

        assertTrue(shadowOf(detail).clickMenuItem(R.id.actionMail))
        val mail = Money.dialog()!!
        mail.findViewById<EditText>(R.id.edtMail)!!.setText("dana@demo.invalid")
        mail.findViewById<Button>(R.id.btnSend)!!.performClick()
        assertTrue(Driver.until { Money.dialogText().contains("dana@demo.invalid") })
        assertTrue(Money.get("/dev/state").contains("""{"to":"dana@demo.invalid","bookId":"${ride.getString("bookId")}"}"""))
    }
}
