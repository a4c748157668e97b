package com.ralvalix.driver.ui.main

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.ui.bottom_navigate.SpaceNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testsupport.Driver
import testsupport.Screens
import unnamed.MoreFragment
import java.net.HttpURLConnection
import java.net.URL

/** The main screen's tabs, and going online from its centre button. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @After
    fun clear() = Driver.clearSettings()

    private fun openMain() = Main.open()
    private fun bar(main: MainActivity) = Main.bar(main)

    @Test
    fun theMoreTabOfTheBottomBarShowsTheMorePage() {
        val main = openMain()
        assertTrue(Driver.until { bar(main).childCount == 5 })
        bar(main).getChildAt(4).performClick()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        assertTrue(Driver.until { pager.currentItem == 3 })
        assertTrue(main.supportFragmentManager.fragments.any { it is MoreFragment && it.isResumed })
    }
}

/** Shared steps of the main-screen tests: open it after sign-in, its bottom bar, book in, the stand-in's dev calls. */
object Main {
    fun open(): MainActivity {
        val next = checkNotNull(Driver.signIn()) { "sign-in opened nothing" }
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
    }

    fun bar(main: MainActivity): SpaceNavigationView = main.findViewById(R.id.customBottomBar)

    /** Taps tab [index] (0 trips, 1 home, 2 reports, 3 more) of the bottom bar; the centre button sits between 1 and 2. */
    fun tab(main: MainActivity, index: Int) {
        check(Driver.until { bar(main).childCount == 5 })
        bar(main).getChildAt(if (index < 2) index else index + 1).performClick()
        Driver.until(1) { false }
    }

    /** Books in with the centre button and waits for the stand-in to see the driver online. */
    fun bookIn(main: MainActivity) {
        check(Driver.until { bar(main).centreButton != null })
        bar(main).centreButton!!.performClick()
        check(Driver.until { driver().contains("\"online\":true") }) { "not booked in" }
        // The app's own status follows the stand-in's answer: the centre button turns green.
        check(Driver.until { bar(main).centreButton!!.backgroundTintList?.defaultColor == main.getColor(R.color.green_book) }) { "booked in at the stand-in only" }
    }

    fun driver(): String = standIn("/dev/state").substringAfter("\"drivers\"").substringBefore("}")

    fun standIn(path: String, body: String? = null): String {
        val c = URL(System.getProperty("coastcab.server") + path).openConnection() as HttpURLConnection
        if (body != null) {
            c.requestMethod = "POST"; c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return c.inputStream.bufferedReader().readText()
    }
}
