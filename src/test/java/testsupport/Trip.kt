package testsupport

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import com.ncorti.slidetoact.SlideToActView
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.dispatchinggroup.DispatchGroupActivity
import com.ralvalix.driver.ui.main.Main
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** A trip as the driver runs it: the passenger's booking, the offers screen, the trip page's steps. */
object Trip {

    /** The stand-in's state of booking [id]. */
    fun booking(id: String): JSONObject {
        val all = JSONObject(Main.standIn("/dev/state")).getJSONArray("bookings")
        return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getString("bookId") == id }
    }

    /** A passenger near the driver asks for a trip ([extra]: more fields of the request); returns its booking id. */
    fun passengerBooks(pickup: String, destination: String, extra: String = ""): String =
        JSONObject(Main.standIn("/dev/bookings", """{"pickup":{"address":"$pickup","geo":[106.70,10.77]},"destination":{"address":"$destination","geo":[106.72,10.78]}$extra}"""))
            .getString("bookId")

    /** The seed's waiting passengers give up, so that the offers are the test's own bookings. */
    fun passengersGiveUp() {
        val all = JSONObject(Main.standIn("/dev/state")).getJSONArray("bookings")
        for (i in 0 until all.length()) all.getJSONObject(i).takeIf { it.getString("status") == "pending" && !it.getBoolean("reservation") }
            ?.let { Main.standIn("/dev/bookings/${it.getString("bookId")}/cancel", "{}") }
    }

    fun nextStarted(cls: Class<*>, seconds: Int = 20): Intent {
        var next: Intent? = null
        check(Screens.until(seconds) {
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            next?.component?.className == cls.name
        }) { "${cls.simpleName} not opened" }
        return next!!
    }

    fun offersScreen(): ActivityController<DispatchGroupActivity> =
        Robolectric.buildActivity(DispatchGroupActivity::class.java, nextStarted(DispatchGroupActivity::class.java)).setup().visible()

    fun rows(offers: Activity): List<View> {
        val list = offers.findViewById<RecyclerView>(R.id.rcv_dispatch)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun row(offers: Activity, pickup: String): View? =
        rows(offers).firstOrNull { it.findViewById<TextView>(R.id.tvPickUp).text.toString() == pickup }

    /** Accepts the listed offer and returns the trip screen it opens; the offers screen, which finished, is destroyed as the system does. */
    fun accept(offers: ActivityController<out Activity>, pickup: String): ActivityController<BooksActivity> {
        row(offers.get(), pickup)!!.findViewById<View>(R.id.btnAccept).performClick()
        val trip = Robolectric.buildActivity(BooksActivity::class.java, nextStarted(BooksActivity::class.java)).setup().visible()
        if (offers.get().isFinishing) offers.pause().stop().destroy()
        return trip
    }

    /** Signs in, books in, and accepts the offer of a passenger's booking; returns its id and the trip screen. */
    fun accepted(pickup: String = "7 Test Lane", extra: String = ""): Pair<String, ActivityController<BooksActivity>> {
        val main = Main.open()
        passengersGiveUp()
        val id = passengerBooks(pickup, "99 Goal Street", extra)
        Main.bookIn(main)
        val offers = offersScreen()
        check(Screens.until { row(offers.get(), pickup) != null }) { "offer not listed" }
        return id to accept(offers, pickup)
    }

    /** The app closed and launched again: its auto-login opens the main screen; returns the trip page that opens over it. */
    fun relaunch(): ActivityController<BooksActivity> {
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
        Screens.open(checkNotNull(Driver.launch()) { "the launcher opened nothing" })
        return Robolectric.buildActivity(BooksActivity::class.java, nextStarted(BooksActivity::class.java)).setup().visible()
    }

    /** Idles until the check holds; the trip screen's own restarts (single-top) reach it as new intents. */
    fun follow(trip: ActivityController<BooksActivity>, seconds: Int = 30, check: () -> Boolean): Boolean = Screens.until(seconds) {
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == BooksActivity::class.java.name }?.let { trip.newIntent(it) }
        check()
    }

    /** The trip page's next step, as its step button reads. */
    fun step(trip: Activity): String =
        if (Screens.shown(trip, R.id.btn_arrived2)) Screens.text(trip, R.id.btn_arrived2)
        else trip.findViewById<SlideToActView>(R.id.btn_arrived).text.toString()

    /** Takes the step: taps the button, or slides the slider to its end. */
    fun slide(trip: Activity) {
        if (Screens.shown(trip, R.id.btn_arrived2)) trip.findViewById<View>(R.id.btn_arrived2).performClick()
        else trip.findViewById<SlideToActView>(R.id.btn_arrived).let { it.onSlideCompleteListener?.onSlideComplete(it) }
        Screens.until(1) { false }
    }

    /** Confirms the dialog the step asked, if it asked one. */
    fun confirm() {
        Screens.until(1) { false }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<Button>(android.R.id.button1)?.performClick()
    }

    /** Taps [view] (or, with none, takes the page's step) and confirms the dialog that asks, if one does. */
    fun act(trip: Activity, view: Int? = null) {
        val before = ShadowDialog.getLatestDialog()
        if (view == null) slide(trip) else trip.findViewById<View>(view).performClick()
        Screens.until(1) { false }
        ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.isShowing }?.findViewById<Button>(android.R.id.button1)?.performClick()
    }

    /** Takes the step and waits for the page to offer [next]. */
    fun take(trip: ActivityController<BooksActivity>, next: Int): Boolean {
        act(trip.get())
        return follow(trip) { step(trip.get()) == trip.get().getString(next) }
    }

    /** Waits for the stand-in without running the app's main thread. */
    fun standIn(seconds: Int = 20, check: () -> Boolean): Boolean {
        repeat(seconds * 10) { if (check()) return true; Thread.sleep(100) }
        return false
    }
}
