package testsupport

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.time.Duration
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ralvalix.driver.ui.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.MoreFragment

/** Screens past sign-in, opened as the app opens them (tinfo's tests). */
object Screens {

    /** Signs in and starts the main screen with the intent sign-in built (plus any extras). */
    fun main(extras: Intent.() -> Unit = {}): MainActivity {
        val next = checkNotNull(Driver.signIn()) { "sign-in opened nothing" }.apply(extras)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        while (shadowOf(main).nextStartedActivity != null) Unit // prompts the main screen opens by itself
        return main
    }

    inline fun <reified F : Fragment> page(activity: FragmentActivity): F =
        activity.supportFragmentManager.fragments.filterIsInstance<F>().first()

    /** Taps an entry of the More tab and returns the screen it starts. */
    fun fromMore(entry: Int): Intent {
        val main = main()
        page<MoreFragment>(main).requireView().findViewById<View>(entry).performClick()
        return checkNotNull(Driver.nextScreen(main)) { "the More entry opened nothing" }
    }

    /** Starts the screen an intent names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** Like Driver.until, but the device's clock moves on with the wait, so the app's delayed steps run. */
    fun until(seconds: Int = 30, check: () -> Boolean): Boolean {
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (check()) return true
            Thread.sleep(100)
        }
        return false
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id)?.text?.toString() ?: ""

    fun shown(activity: Activity, id: Int): Boolean = activity.findViewById<View>(id)?.isShown == true

    /** Lays the list out and taps its row at [position] with the finger, as a touch-driven row listener sees it. */
    fun tap(list: androidx.recyclerview.widget.RecyclerView, position: Int) {
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        val row = list.getChildAt(position)
        val x = row.left + 10f; val y = row.top + 10f; val t = android.os.SystemClock.uptimeMillis()
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0))
    }
}
