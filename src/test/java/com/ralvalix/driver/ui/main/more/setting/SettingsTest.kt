package com.ralvalix.driver.ui.main.more.setting

import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.more.setting.dispatch.SettingDispatchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver
import testsupport.Screens

/** Settings from the More tab: the dispatch associate entry asks the fleet for the drivers to pick from. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun settingsOpenTheDispatchAssociates() {
        val intent = Screens.fromMore(R.id.imgSetting)
        assertEquals(SettingActivity::class.java.name, intent.component?.className)
        val settings = Screens.open(intent)
        settings.findViewById<android.view.View>(R.id.tv_dispatch_associate).performClick()
        val next = checkNotNull(Driver.nextScreen(settings))
        assertEquals(SettingDispatchActivity::class.java.name, next.component?.className)
        val dispatch = Screens.open(next)
        // The demo fleet has no other driver: the fleet's answer is an empty list, not a failure.
        assertTrue(Screens.until { Screens.text(dispatch, R.id.tvNoDispatchAssociate) == dispatch.getString(R.string.no_dispatch_associate) })
    }
}
