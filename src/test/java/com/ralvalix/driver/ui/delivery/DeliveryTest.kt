package com.ralvalix.driver.ui.delivery

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import com.ncorti.slidetoact.SlideToActView
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.dispatchinggroup.DispatchGroupActivity
import com.ralvalix.driver.ui.main.Main
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.ralvalix.driver.ui.main.mytrips.Trips
import com.ralvalix.driver.ui.wallets.Money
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import testsupport.Driver
import testsupport.Screens
import unnamed.BookingDetailFragment
import unnamed.BooksFragment
import unnamed.ChatMessage
import unnamed.ChecklistTripsFragment
import unnamed.NearbyTripsFragment
import unnamed.PaymentFragment
import java.net.URL

/** A parcel and a food order to their end on the trip page, with proof of delivery and cash, and chat from a delivery; a cash-on-delivery food order's payment reminders. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // a tall screen, so the lists lay out their rows
class DeliveryTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun aParcelForTwoRecipientsIsAcceptedStartedDeliveredWithProofAndPaidInCash() {
        Driver.useStandIn()
        // Recipients sent with a status: the stand-in keeps none until the goods are collected (the app would read it as an arrival).
        val recipients = (1..2).joinToString(",") { """{"order":$it,"status":"pending","name":"Recipient $it","phone":"+1900000020$it","isCOD":true,"amountCOD":"${4 + it}","address":{"address":"$it Drop Street","geo":[106.7$it,10.78]}}""" }
        val id = JSONObject(Main.standIn("/dev/bookings", """{"marketplace":true,"reservation":true,"pickUpTime":"${Trips.inHours(0.5)}","jobType":"delivery",
            "pickup":{"address":"7 Sender Lane","geo":[106.70,10.77]},"deliveryInfo":{"cashOnDelivery":true,"totalAmountCOD":"11",
            "pickup":{"name":"Sam Sender","phone":"+19000000200","address":{"address":"7 Sender Lane","geo":[106.70,10.77]}},"recipients":[$recipients]}}""")).getString("bookId")
        val main = Main.open()
        camera()

        // The Nearby list opens the parcel on the delivery screen (each row fills the list: the driver scrolls to it).
        val nearby = Trips.tab<NearbyTripsFragment>(main, 1).requireView().findViewById<RecyclerView>(R.id.lvMarket)
        assertTrue(Screens.until { nearby.adapter!!.itemCount == 2 })
        nearby.scrollToPosition(1)
        assertTrue(Screens.until { laidOut(nearby, R.id.tvPickup).any { it.startsWith("7 Sender Lane") } })
        Trips.row(nearby, R.id.tvPickup, laidOut(nearby, R.id.tvPickup).first { it.startsWith("7 Sender Lane") }).performClick()
        val parcel = Screens.open(Trips.next(main, DeliveryActivity::class.java))
        parcel.findViewById<View>(R.id.btn_accept).performClick()
        // Accepted for later: the stand-in holds it for this driver and the app says so.
        assertTrue(Screens.until { Money.dialogText() == parcel.getString(R.string.accept_order_ok) })
        assertEquals("confirmed", booking(id).getString("status"))
        Money.confirm()

        // My trips lists it; its row opens it again, now to start the job.
        Main.bookIn(main)
        val mine = Trips.tab<ChecklistTripsFragment>(main, 0)
        Trips.pull(mine.requireView())
        val rows = mine.requireView().findViewById<RecyclerView>(R.id.rvMyTrips)
        assertTrue(Screens.until { laidOut(rows, R.id.tvPickUp).any { it.startsWith("7 Sender Lane") } })
        Trips.row(rows, R.id.tvPickUp, laidOut(rows, R.id.tvPickUp).first { it.startsWith("7 Sender Lane") }).performClick()
        val job = Screens.open(Trips.next(main, DeliveryActivity::class.java))
        assertEquals(job.getString(R.string.start_job), Screens.text(job, R.id.btn_accept))
        job.findViewById<View>(R.id.btn_accept).performClick()
        assertTrue(Screens.until { Money.dialog() != null })
        Money.confirm()
        val trip = Robolectric.buildActivity(BooksActivity::class.java, Trips.next(job, BooksActivity::class.java)).setup().visible()
        assertEquals("booked", booking(id).getString("status"))

        // At the sender: arrived, then the goods are photographed and collected.
        step(trip) { booking(id).getString("status") == "arrived" }
        step(trip) { proof() != null }
        takePhoto(trip.get(), proof()!!)
        assertTrue(follow(trip) { main.viewModel!!.repository.getBook(id)?.goodPhotos?.size == 1 })
        step(trip) { booking(id).getString("status") == "delivering" }
        assertEquals(1, booking(id).getJSONArray("goodPhotos").length())
        assertTrue(isImage(booking(id).getJSONArray("goodPhotos").getString(0)))

        // Each recipient: arrived, a proof (a photo for the first, the recipient's signature for the second),
        // delivered with that proof, then completed with the cash collected.
        for (order in 1..2) {
            step(trip, restarts = true) { recipient(id, order).optString("status") == "arrived" }
            step(trip) { proof() != null }
            if (order == 1) takePhoto(trip.get(), proof()!!) else sign(trip.get(), proof()!!)
            assertTrue(follow(trip) { main.viewModel!!.repository.getBook(id)?.deliveryPhotos?.size == 1 })
            step(trip) { recipient(id, order).optString("status") == "delivered" }
            val photos = recipient(id, order).getJSONArray("photos")
            assertEquals(1, photos.length())
            assertTrue(isImage(photos.getString(0)))
            assertTrue(follow(trip) { page(trip) is PaymentFragment })
            page(trip)!!.requireView().findViewById<View>(R.id.tvPaymentCompleted).performClick()
            assertTrue(follow(trip) { recipient(id, order).optString("status") == "completed" })
        }
        assertEquals("completed", booking(id).getString("status"))
        assertEquals("paid", booking(id).getString("paymentStatus"))
        assertEquals(1, booking(id).getInt("paidBy")) // cash
        assertTrue(Screens.until { main.viewModel!!.repository.getBook(id) == null }) // the finished job leaves the app's store
    }

    @Test
    fun aFoodOrderIsCollectedAtTheMerchantAndDeliveredWhileTheCustomerIsMessagedFromTheTripPage() {
        val main = Main.open()
        camera()
        // The seed's waiting riders give up, so the deli's food order (cash on delivery) is the driver's one offer.
        val all = JSONObject(Main.standIn("/dev/state")).getJSONArray("bookings")
        val waiting = (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getString("status") == "pending" && !it.getBoolean("reservation") }
        waiting.filter { it.isNull("deliveryInfo") }.forEach { Main.standIn("/dev/bookings/${it.getString("bookId")}/cancel", "{}") }
        val id = waiting.single { !it.isNull("deliveryInfo") }.getString("bookId")
        Main.bookIn(main)
        val trip = accept("Corner Deli")
        assertEquals("otwMerchant", booking(id).getString("status"))
        // On the way, Call merchant dials the deli.
        val call = page(trip)!!.requireView().findViewById<TextView>(R.id.btn_call)
        assertEquals(trip.get().getString(R.string.call_merchant), call.text.toString())
        call.performClick()
        assertEquals("tel:+19000000500", shadowOf(trip.get()).nextStartedActivity.dataString)

        // At the merchant: arrived; the customer is told from the trip page's chat, and answers.
        step(trip, restarts = true) { booking(id).getString("status") == "collecting" }
        page(trip)!!.requireView().findViewById<View>(R.id.btn_message).performClick()
        val asked = shadowOf(trip.get()).nextStartedActivityForResult.intent
        val chat = Screens.open(asked)
        chat.findViewById<EditText>(R.id.edtMessages).setText("At the deli now")
        chat.findViewById<View>(R.id.imvSend).performClick()
        assertTrue(Screens.until { messages(Screens.open(asked)) == listOf("At the deli now") }) // the stand-in holds it
        Main.standIn("/dev/chat", """{"bookId":"$id","message":"Extra napkins please"}""")
        assertTrue(Screens.until { messages(chat) == listOf("At the deli now", "Extra napkins please") })

        // The order is photographed and collected, then delivered with a photo and completed with the cash.
        step(trip) { proof() != null }
        takePhoto(trip.get(), proof()!!)
        assertTrue(follow(trip) { main.viewModel!!.repository.getBook(id)?.goodPhotos?.size == 1 })
        step(trip) { booking(id).getString("status") == "delivering" }
        step(trip, restarts = true) { recipient(id, 1).optString("status") == "arrived" }
        step(trip) { proof() != null }
        takePhoto(trip.get(), proof()!!)
        assertTrue(follow(trip) { main.viewModel!!.repository.getBook(id)?.deliveryPhotos?.size == 1 })
        step(trip) { recipient(id, 1).optString("status") == "delivered" }
        assertTrue(isImage(recipient(id, 1).getJSONArray("photos").getString(0)))
        assertTrue(follow(trip) { page(trip) is PaymentFragment })
        page(trip)!!.requireView().findViewById<View>(R.id.tvPaymentCompleted).performClick()
        assertTrue(follow(trip) { booking(id).getString("status") == "completed" })
        assertEquals("paid", booking(id).getString("paymentStatus"))
        assertEquals(1, booking(id).getInt("paidBy"))
    }

    @Test
    fun aCashOnDeliveryFoodOrderRemindsOfTheGoodsAndTheFeeOnTwoLines() {
        val main = Main.open()
        camera()
        // The seed's waiting requests give up; the one offer is a food order, cash on delivery, its fee paid by the customer.
        val all = JSONObject(Main.standIn("/dev/state")).getJSONArray("bookings")
        (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getString("status") == "pending" && !it.getBoolean("reservation") }
            .forEach { Main.standIn("/dev/bookings/${it.getString("bookId")}/cancel", "{}") }
        val id = JSONObject(Main.standIn("/dev/bookings", """{"jobType":"food","paymentType":17,"pickup":{"address":"Noodle Bar"},"deliveryInfo":{"cashOnDelivery":true,"merchants":[{"order":0,"name":"Noodle Bar","phone":"+19000000501","status":"pending",
            "menuData":{"menuId":"menu-1","selectedItems":[{"_id":"i1","quantity":2}]}}],
            "recipients":[{"order":1,"name":"Bea Traveller","phone":"+19000000102","isCOD":true,"amountCOD":"9","address":{"address":"21 Lake Road","geo":[106.71,10.79]}}]}}""")).getString("bookId")
        Main.bookIn(main)
        val trip = accept("Noodle Bar")
        step(trip, restarts = true) { booking(id).getString("status") == "collecting" }
        step(trip) { proof() != null }
        takePhoto(trip.get(), proof()!!)
        assertTrue(follow(trip) { main.viewModel!!.repository.getBook(id)?.goodPhotos?.size == 1 })
        step(trip) { booking(id).getString("status") == "delivering" }
        // On the way to the customer, the note reminds to collect the goods and the delivery fee, each on its own line.
        assertTrue(follow(trip) { page(trip)?.requireView()?.findViewById<TextView>(R.id.tvNoteNew)?.isShown == true })
        val note = page(trip)!!.requireView().findViewById<TextView>(R.id.tvNoteNew).text.toString().lines()
        assertEquals(2, note.size)
        assertEquals("Collect x for goods: 9", note[0])
        assertTrue(note[1], note[1].startsWith("Collect x for delivery fee"))
    }

    /** Accepts, on the offers screen, the offer picked up at [pickUp]; its trip page opens. */
    private fun accept(pickUp: String): ActivityController<BooksActivity> {
        val offers = Robolectric.buildActivity(DispatchGroupActivity::class.java, next(DispatchGroupActivity::class.java)).setup().visible().get()
        val list = offers.findViewById<RecyclerView>(R.id.rcv_dispatch)
        assertTrue(Screens.until { Trips.texts(list, R.id.tvPickUp).any { it.startsWith(pickUp) } })
        Trips.row(list, R.id.tvPickUp, Trips.texts(list, R.id.tvPickUp).first { it.startsWith(pickUp) }).findViewById<View>(R.id.btnAccept).performClick()
        return Robolectric.buildActivity(BooksActivity::class.java, next(BooksActivity::class.java)).setup().visible()
    }

    /** The next screen the app starts of class [type]. */
    private fun next(type: Class<*>): Intent {
        var found: Intent? = null
        assertTrue(Screens.until { found = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == type.name }; found != null })
        return found!!
    }

    private fun messages(chat: Activity): List<String?> {
        val adapter = chat.findViewById<ListView>(R.id.lvMessages).adapter
        return (0 until adapter.count).map { (adapter.getItem(it) as ChatMessage).message }
    }

    private fun booking(id: String): JSONObject {
        val all = JSONObject(Main.standIn("/dev/state")).getJSONArray("bookings")
        return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getString("bookId") == id }
    }

    private fun recipient(id: String, order: Int): JSONObject {
        val all = booking(id).getJSONObject("deliveryInfo").getJSONArray("recipients")
        return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getInt("order") == order }
    }

    /** The stand-in serves the uploaded proof back as an image (PNG or JPEG). */
    private fun isImage(url: String): Boolean = URL(url).openStream().use { it.readBytes() }
        .let { it.size > 8 && (String(it, 1, 3) == "PNG" || (it[0] == 0xFF.toByte() && it[1] == 0xD8.toByte())) }

    /** The device's camera permission is held. */
    private fun camera() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Texts of the rows the list has laid out. */
    private fun laidOut(list: RecyclerView, id: Int): List<String> {
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        return Trips.texts(list, id)
    }

    /** The page the trip screen shows. */
    private fun page(trip: ActivityController<BooksActivity>): Fragment? {
        val books = trip.get().supportFragmentManager.fragments.filterIsInstance<BooksFragment>().firstOrNull() ?: return null
        val pager = books.view?.findViewById<androidx.viewpager.widget.ViewPager>(R.id.pager) ?: return null
        return (pager.adapter as? BooksFragment.BookPagerAdapter)?.getFragment(pager.currentItem)?.takeIf { it.view != null }
    }

    /** The trip screen's restarts so far. */
    private var restarts = 0

    /** Idles until the check holds; the trip screen's own restarts (single-top) reach it as new intents. */
    private fun follow(trip: ActivityController<BooksActivity>, check: () -> Boolean): Boolean = Screens.until {
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == BooksActivity::class.java.name }?.let { restarts++; trip.newIntent(it) }
        check()
    }

    /**
     * Takes the page's next step (its button, or the slider to its end), confirming if asked, until [done] holds; with
     * [restarts], also until the app has answered by opening the party's page again (an arrival does, after the stand-in holds it).
     */
    private fun step(trip: ActivityController<BooksActivity>, restarts: Boolean = false, done: () -> Boolean) {
        val before = this.restarts
        assertTrue(follow(trip) { page(trip) is BookingDetailFragment })
        val view = page(trip)!!.requireView()
        if (view.findViewById<View>(R.id.btn_arrived2).isShown) view.findViewById<View>(R.id.btn_arrived2).performClick()
        else view.findViewById<SlideToActView>(R.id.btn_arrived).let { it.onSlideCompleteListener!!.onSlideComplete(it) }
        assertTrue(Screens.until { done() || Money.dialog()?.getButton(Dialog.BUTTON_POSITIVE)?.isShown == true })
        if (!done()) Money.confirm()
        assertTrue(follow(trip) { done() && (!restarts || this.restarts > before) })
    }

    /** The proof dialog the step asks with (photo, and signature when delivering). */
    private fun proof(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.imvTakePhoto) != null }

    /** Proof by photo: the camera writes it, the crop screen keeps it, and the app uploads it. */
    private fun takePhoto(trip: Activity, dialog: Dialog) {
        dialog.findViewById<View>(R.id.imvTakePhoto).performClick()
        val camera = shadowOf(trip).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val uri = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        java.io.File(java.io.File(trip.filesDir, "images"), uri.lastPathSegment!!).outputStream()
            .use { Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(trip).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        val toCrop = shadowOf(trip).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(CropActivity::class.java, toCrop.intent).setup().get()
        shadowOf(crop).clickMenuItem(R.id.actionDone)
        assertTrue(Screens.until { crop.isFinishing })
        shadowOf(trip).receiveResult(toCrop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    /** Proof by signature: the recipient signs on the signature screen, and the app uploads it. */
    @Suppress("UNCHECKED_CAST")
    private fun sign(trip: Activity, dialog: Dialog) {
        dialog.findViewById<View>(R.id.imvSignature).performClick()
        val asked = shadowOf(trip).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(Class.forName(asked.intent.component!!.className) as Class<Activity>, asked.intent).setup().get()
        val pad = screen.findViewById<View>(R.id.signaturePad)
        pad.layout(0, 0, 300, 200)
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 280f))
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100f, 0))
        screen.findViewById<View>(R.id.btnDone).performClick()
        assertTrue(screen.isFinishing)
        shadowOf(trip).receiveResult(asked.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }
}
