package com.ralvalix.driver.ui.main.mytrips

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.Main
import com.ralvalix.driver.ui.main.MainActivity
import testsupport.Screens
import unnamed.TripsFragment
import java.time.Instant

/** Steps of the trips-page tests: its pages, their rows, the stand-in's bookings. */
object Trips {
    fun page(main: MainActivity): TripsFragment {
        Main.tab(main, 0)
        return Screens.page(main)
    }

    /** Selects tab [index] of the trips page and returns its page of type [F]. */
    inline fun <reified F> tab(main: MainActivity, index: Int): F {
        val trips = page(main)
        trips.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)!!.select()
        Screens.until(2) { false }
        return trips.childFragmentManager.fragments.filterIsInstance<F>().first()
    }

    /** Pulls the list down, as the driver does. */
    fun pull(root: View) {
        val swipe = root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) ?: root.findViewById(R.id.swipe_refresh_list)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        swipe.isRefreshing = true
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The visible texts of the views with [id] under [root]. */
    fun texts(root: View, id: Int): List<String> = when {
        root.visibility != View.VISIBLE -> emptyList()
        root.id == id && root is TextView -> listOf(root.text.toString())
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it), id) }
        else -> emptyList()
    }

    /** The row (a child of the list [list]) whose [id] text is [text]. */
    fun row(list: ViewGroup, id: Int, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it, id).contains(text) }

    fun inHours(hours: Double): String = Instant.now().plusSeconds((hours * 3600).toLong()).toString()

    /** A marketplace reservation made on the stand-in; returns its id. */
    fun marketBooking(address: String, lng: Double, lat: Double, pickUpTime: String): String =
        Main.standIn("/dev/bookings", """{"marketplace":true,"reservation":true,"pickUpTime":"$pickUpTime","pickup":{"address":"$address","geo":[$lng,$lat]}}""")
            .substringAfter("\"bookId\":\"").substringBefore("\"")

    /** The stand-in's record of intercity trip [id] in /dev/state. */
    fun trip(id: String): String = Main.standIn("/dev/state").substringAfter("\"tripId\":\"$id\"").substringBefore("}")

    /** The next screen [activity] starts of class [type] (offers and prompts may start others between). */
    fun next(activity: android.app.Activity, type: Class<*>): android.content.Intent {
        var found: android.content.Intent? = null
        Screens.until {
            while (found == null) {
                val i = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity ?: break
                if (i.component?.className == type.name) found = i
            }
            found != null
        }
        return checkNotNull(found) { "${activity.javaClass.simpleName} did not open ${type.simpleName}" }
    }

    /** The stand-in's record of booking [id] in /dev/state. */
    fun booking(id: String): String = Main.standIn("/dev/state").substringAfter("\"bookId\":\"$id\"").substringBefore("}")
}
