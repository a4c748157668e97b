package com.ralvalix.driver.ui.main

import com.ralvalix.driver.ui.wallets.Money
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver
import testsupport.Screens

/** The device speaks another language than the account: the main screen tells the fleet and signs in again in it. */
@RunWith(RobolectricTestRunner::class)
class LanguagePushTest {

    private val before = Locale.getDefault()

    @After
    fun clear() {
        Locale.setDefault(before)
        Driver.clearSettings()
    }

    @Test
    fun theDevicesLanguageIsPushedToTheFleet() {
        Locale.setDefault(Locale.FRENCH)
        Screens.main()
        assertTrue(Screens.until { Money.get("/dev/state").contains("\"language\":\"fr\"") })
    }
}
