package com.ralvalix.driver.ui.dispatchinggroup

import android.app.Activity
import android.content.Intent
import com.ralvalix.driver.ui.main.Main
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Driver

/** Job 16: an offer the stand-in dispatches reaches the online driver as a push and opens the offers screen. */
@RunWith(RobolectricTestRunner::class)
class DispatchOfferTest {

    @After
    fun clear() = Driver.clearSettings()

    /** Books in, has the passenger side ask for a trip, and returns the offers screen the push opened. */
    private fun offered(): Activity {
        val main = Main.open()
        Main.bookIn(main)
        Main.standIn("/dev/bookings", "{}")
        var next: Intent? = null
        check(Driver.until(20) { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next?.component?.className == DispatchGroupActivity::class.java.name }) { "no offer opened" }
        return Robolectric.buildActivity(DispatchGroupActivity::class.java, next).setup().get()
    }

    @Test
    fun anOfferPushedToTheBookedInDriverOpensTheOffersScreen() {
        assertEquals(DispatchGroupActivity::class.java, offered().javaClass)
    }
}
