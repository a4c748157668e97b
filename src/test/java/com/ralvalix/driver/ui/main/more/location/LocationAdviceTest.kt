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

/** Location advice from the More tab: its button opens the system's location settings. */
@RunWith(RobolectricTestRunner::class)
class LocationAdviceTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theAdviceOpensTheLocationSettings() {
        val intent = Screens.fromMore(R.id.imvLocationAdvice)
        assertEquals(LocationAdviceActivity::class.java.name, intent.component?.className)
        val advice = Screens.open(intent)
        advice.findViewById<android.view.View>(R.id.btnLocationSetting).performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Driver.nextScreen(advice)?.action)
    }
}
