package com.ralvalix.driver.ui.delivery

import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.Main
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testsupport.Driver
import testsupport.Screens
import unnamed.Book
import unnamed.GsonModule

/** Job 24: a marketplace parcel for two recipients is accepted, then its job started, which opens the trip page. */
@RunWith(RobolectricTestRunner::class)
class DeliveryTest {

    @After
    fun clear() = Driver.clearSettings()

    private fun booking(id: String?): JSONObject {
        val all = JSONObject(Main.standIn("/dev/state")).getJSONArray("bookings")
        return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getString("bookId") == id }
    }

    @Test
    fun aParcelIsAcceptedAndItsJobStarted() {
        val main = Main.open()
        Main.bookIn(main)
        val recipients = """[{"order":1,"name":"Ria First","phone":"+19000000201","status":"pending"},{"order":2,"name":"Sol Second","phone":"+19000000202","status":"pending"}]"""
        val json = Main.standIn("/dev/bookings", """{"marketplace":true,"reservation":true,"pickUpTime":"${java.time.Instant.now().plusSeconds(1800)}","deliveryInfo":{"recipients":$recipients}}""")
        val offered = GsonModule().provideGson().fromJson(JSONObject(json).getJSONObject("booking").toString(), Book::class.java)
        // The Nearby list opens the parcel on the delivery screen.
        val parcel = Screens.open(DeliveryActivity.createIntent(main, offered))
        parcel.findViewById<Button>(R.id.btn_accept).performClick()
        assertTrue(Screens.until { booking(offered.bookId).optString("driverId") == "drv-1" })

        // Accepted for later, it is kept; opened again, its button starts the job.
        val stored = checkNotNull(main.viewModel!!.repository.getBook(offered.bookId))
        val job = Screens.open(DeliveryActivity.createIntent(main, stored))
        val start = job.findViewById<Button>(R.id.btn_accept)
        assertEquals(job.getString(R.string.start_job), start.text.toString())
        start.performClick()
        assertTrue(Screens.until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val trip = checkNotNull(Driver.nextScreen(job))
        assertEquals(BooksActivity::class.java.name, trip.component?.className)
        assertEquals("booked", booking(offered.bookId).getString("status"))
    }
}
