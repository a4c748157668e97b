/*
 * Opens location advice from the More tab after checking that the intent targets
 * LocationAdviceActivity. It then checks that the guide title is formatted with the vehicle type
 * "Sedan" and that the button starts the system location settings.
 */
package com.ralvalix.driver.ui.main.more.location

import android.provider.Settings
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver
import testsupport.Screens

/** Location advice from the More tab: its guide's title names the driver's vehicle type, its button opens the system's location settings. */
@RunWith(RobolectricTestRunner::class)
class LocationAdviceTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theAdviceNamesItsGuideAndOpensTheLocationSettings() {
        val intent = Screens.fromMore(R.id.imvLocationAdvice)
        assertEquals(LocationAdviceActivity::class.java.name, intent.component?.className)
        val advice = Screens.open(intent)
        // The expected title is built from the same string resource, with the vehicle type as its
        // argument.
        assertEquals(advice.getString(R.string.super_help_guide_title, "Sedan"), Screens.text(advice, R.id.tvLocationGuide))
        advice.findViewById<android.view.View>(R.id.btnLocationSetting).performClick()
        // This only checks the started intent's action; the safe call turns a missing intent into
        // a failed comparison.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Driver.nextScreen(advice)?.action)
    }
}
