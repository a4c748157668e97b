package com.ralvalix.driver.ui.wallets

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.Driver
import testsupport.Screens
import java.net.HttpURLConnection
import java.net.URL

/** Helpers for the money and intercity tests: reach a screen from the main screen, read what shows, play the fleet. */
object Money {
    fun open(intent: Intent?): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent!!.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Signs in, opens the main screen with the app's own deep link, and opens the screen it starts for it. */
    fun fromMain(link: String, before: () -> Unit = {}): Activity {
        val next = Driver.signIn()!!.setData(Uri.parse(link))
        before()
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        var found: Intent? = null
        Driver.until {
            while (found == null) {
                val i = shadowOf(main).nextStartedActivity ?: break
                if (i.component?.className == ListWalletsActivity::class.java.name) found = i
            }
            found != null
        }
        return open(found)
    }

    /** Signs in and opens top up from the credit wallet (reached with the wallet deep link). */
    fun topUp(): Activity {
        val credit = open(next(fromMain("coastcabd://wallet?type=credit")))
        credit.findViewById<View>(R.id.tvTopUp).performClick()
        return open(next(credit))
    }

    /** Taps row [position] of a list as a finger would (a down and an up on it). */
    fun tap(list: RecyclerView, position: Int) {
        val row = list.getChildAt(position)
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) list.dispatchTouchEvent(MotionEvent.obtain(0, 10, action, x, y, 0))
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** The screen [activity] starts next, waiting with the device's clock moving on (the app's token retry waits 2 s). */
    fun next(activity: Activity): Intent? {
        var found: Intent? = null
        Screens.until { found = shadowOf(activity).nextStartedActivity; found != null }
        return found
    }

    /** True when a visible text on the screen contains [text]. */
    fun shows(activity: Activity, text: String): Boolean = texts(activity.window.decorView).any { it.contains(text) }

    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    fun dialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    fun dialogText(): String = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""

    fun confirm() { dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }

    fun get(path: String): String = URL(System.getProperty("coastcab.server") + path).readText()

    /** POSTs one of the stand-in's dev calls (the fleet's or passenger's side). */
    fun dev(path: String, json: String): String {
        val c = URL(System.getProperty("coastcab.server") + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(json.toByteArray()) }
        return c.inputStream.bufferedReader().readText()
    }
}
