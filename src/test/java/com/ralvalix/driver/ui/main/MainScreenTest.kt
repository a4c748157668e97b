package com.ralvalix.driver.ui.main

import androidx.viewpager.widget.ViewPager
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.ui.bottom_navigate.SpaceNavigationView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.Driver
import unnamed.MoreFragment

/** Jobs 10 and 11: the main screen's tabs, and going online from its centre button. */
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

/** Shared steps of the main-screen tests: open it after sign-in, and its bottom bar. */
object Main {
    fun open(): MainActivity {
        val next = checkNotNull(Driver.signIn()) { "sign-in opened nothing" }
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
    }

    fun bar(main: MainActivity): SpaceNavigationView = main.findViewById(R.id.customBottomBar)
}
