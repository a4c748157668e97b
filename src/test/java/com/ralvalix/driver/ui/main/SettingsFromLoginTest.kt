/*
 * Checks that the fleet settings delivered with the login answer decide which controls the main
 * screen's tabs show and which setting prompts it opens at start. Tests that need other settings
 * call Driver.useStandIn and post them to the test server's /dev/fleet before Main.open, because
 * the app reads them when it signs in. The other tests run on the seeded fleet. The Home queue
 * check books in first with Main.bookIn, and tabs are switched with Main.tab, which works out the
 * bar child to tap.
 */
package com.ralvalix.driver.ui.main

import android.view.View
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import testsupport.Driver
import testsupport.Screens
import unnamed.HomeFragment
import unnamed.MoreFragment
import unnamed.ReportFragment

/** What the fleet's settings in the login answer turn on shows on the main screen's tabs. */
@RunWith(RobolectricTestRunner::class)
class SettingsFromLoginTest {

    /**
     * JUnit runs this after every test, whether the test passed or failed.
     */
    @After
    fun clear() = Driver.clearSettings()

    /**
     * A missing view counts as not shown. Only VISIBLE passes, so INVISIBLE and GONE both fail,
     * and unlike isShown this ignores the visibility of the view's parents.
     */
    private fun shown(v: View?) = v?.visibility == View.VISIBLE

    @Test
    fun queueSwitchBankingReferralAndTodaysEarningsShowFromTheLoginAnswer() {
        val main = Main.open()
        Main.bookIn(main)
        val home = Screens.page<HomeFragment>(main)
        assertTrue("queue switch", Driver.until { shown(home.view?.findViewById(R.id.btn_queue)) })

        // Tab 3 is More; Main.tab skips the centre button, so this taps bar child 4.
        Main.tab(main, 3)
        val more = Screens.page<MoreFragment>(main).requireView()
        assertTrue("banking and referral entries", Driver.until { shown(more.findViewById(R.id.tvBanking)) && shown(more.findViewById(R.id.tvReferral)) })

        // Tab 2 is Reports, which is bar child 3.
        Main.tab(main, 2)
        val report = Screens.page<ReportFragment>(main)
        // The regex must match the whole text: a dollar sign, digits, a dot and exactly two
        // decimals, so "$12.50" passes while "$5" or "12.50" fail.
        val money = Regex("\\$\\d+\\.\\d\\d")
        // A missing view gives the text "null", which never matches, so the poll goes on until the
        // Reports page has drawn its figure.
        assertTrue("today's earnings", Driver.until { report.view?.findViewById<TextView>(R.id.tvTodayEarning)?.text.toString().matches(money) })
    }

    @Test
    fun aFleetWithoutQueuesShowsNoQueueSwitch() {
        Driver.useStandIn()
        // This is posted before Main.open because the app takes the settings from the login
        // answer.
        Main.standIn("/dev/fleet", """{"settings":{"general":{"queueEnabled":false}}}""")
        val main = Main.open()
        Main.bookIn(main)
        val home = Screens.page<HomeFragment>(main)
        // The condition never holds, so this only lets the wait run out before the absence is
        // checked; waiting for GONE could pass before the settings arrive.
        Driver.until(2) { false }
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.btn_queue).visibility)
    }

    @Test
    fun theSettingsShowTheLicencePlateRowWithTheDriversVehicleTicked() {
        val settings = Screens.open(Screens.fromMore(R.id.imgSetting))
        val rows = listOf(R.id.tv_language, R.id.tvRingtone, R.id.tvShift, R.id.tvLicensePlate, R.id.tv_dispatch_associate)
        // Only shown rows are kept, in the order of the ids, so a hidden row drops out of the list
        // and a reordered layout still passes.
        assertEquals(listOf("Language", "Ringtone", "Shift length", "License plate", "Dispatch associate"), rows.filter { Screens.shown(settings, it) }.map { Screens.text(settings, it) })
        val row = settings.findViewById<View>(R.id.tvLicensePlate)
        assertTrue("licence plate row", row.isShown)
        row.performClick()
        val next = checkNotNull(Driver.nextScreen(settings))
        @Suppress("UNCHECKED_CAST")
        val plates = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().visible().get()
        val list = plates.findViewById<RecyclerView>(R.id.rvLicensePlate)
        // This waits until exactly two plate rows are laid out.
        assertTrue(Driver.until { list.childCount == 2 })
        // Only rows whose tick is visible are kept, so exactly one plate must be ticked.
        val ticked = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.imvPlateSelected).visibility == View.VISIBLE }
            .map { it.findViewById<TextView>(R.id.tvPlateNumber).text.toString() }
        assertEquals(listOf("DEMO-101"), ticked)
    }

    /** The messages of the setting prompts the main screen opened (permissions, background running, overlay). */
    private fun prompts(main: MainActivity): List<String> {
        val asks = listOf(R.string.setting_permission_require, R.string.require_running_background, R.string.confirm_setting_system_alert).map { main.getString(it) }
        // Unrelated dialogs are dropped and the order in which dialogs were shown is kept, so a
        // prompt shown twice appears twice and fails the comparison.
        return ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }.filter { it in asks }
    }

    @Test
    fun theStartPromptsAskForTheSettingsTheFleetAsksFor() {
        // The manufacturer is set before Main.open, since the prompts are chosen when the main
        // screen starts.
        ShadowBuild.setManufacturer("OPPO")
        Driver.useStandIn()
        Main.standIn("/dev/fleet", """{"settings":{"general":{"radius":1}}}""")
        val main = Main.open()
        // All three prompts are expected in this order, with nothing else.
        assertEquals(listOf(R.string.setting_permission_require, R.string.require_running_background, R.string.confirm_setting_system_alert).map { main.getString(it) }, prompts(main))
    }

    @Test
    fun aFleetThatAsksForNoPermissionOrBackgroundSettingPromptsForTheOverlayAlone() {
        ShadowBuild.setManufacturer("OPPO")
        Driver.useStandIn()
        // With both ask flags false, only the overlay prompt is left.
        Main.standIn("/dev/fleet", """{"settings":{"general":{"radius":1,"askPermissionSetting":false,"askBackgroundSetting":false}}}""")
        val main = Main.open()
        assertEquals(listOf(main.getString(R.string.confirm_setting_system_alert)), prompts(main))
    }
}
