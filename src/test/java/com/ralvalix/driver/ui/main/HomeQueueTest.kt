package com.ralvalix.driver.ui.main

import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.wallets.Money
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.Screens

/** Queues on the Home tab, booked in near a queue area, against the stand-in's queues. */
@RunWith(RobolectricTestRunner::class)
class HomeQueueTest {

    @After
    fun clear() = testsupport.Driver.clearSettings()

    private fun queueOnStandIn(): String = Main.driver().substringAfter("\"queueId\":").substringBefore(",")

    @Test
    fun thePromptJoinsTheQueueThePositionShowsAndTheSwitchLeavesIt() {
        val main = Main.open()
        Main.bookIn(main)
        assertFalse(Screens.shown(main, R.id.cst_queue)) // no queue panel before a join
        testsupport.Driver.moveTo(10.7705, 106.7060)
        // The fleet asks once: join the queue of the area the car entered.
        assertTrue(Screens.until { Money.dialogText() == main.getString(R.string.confirm_join_queue, "Central station") })
        Money.confirm()
        assertTrue(Screens.until { queueOnStandIn() == "\"q-station\"" })
        assertTrue(Screens.until { Screens.shown(main, R.id.cst_queue) && Screens.text(main, R.id.tvPosition) == "Central station" })
        assertTrue(Screens.until { Screens.text(main, R.id.tv_duration) == main.getString(R.string.queue_position_detail, "1-3") })
        // Off the switch: asked first, then the fleet takes the car out of the queue.
        main.findViewById<android.widget.CheckBox>(R.id.btn_queue).performClick()
        assertEquals(main.getString(R.string.confirm_leave_queue), Money.dialogText())
        Money.confirm()
        assertTrue(Screens.until { queueOnStandIn() == "null" })
        assertTrue(Screens.until { !Screens.shown(main, R.id.cst_queue) })
    }

    @Test
    fun aForcedJoinAndAKickOutEachSayItOnceAndTheQueueFollows() {
        val main = Main.open()
        Main.bookIn(main)
        testsupport.Driver.moveTo(10.8160, 106.6615)
        val forced = main.getString(R.string.force_join_queue, "Airport taxi rank")
        assertTrue(Screens.until { queueOnStandIn() == "\"q-airport\"" })
        assertTrue(Screens.until { Screens.text(main, R.id.tvPosition) == "Airport taxi rank" })
        assertTrue(Screens.shown(main, R.id.cst_queue))
        assertTrue(ShadowToast.showedToast(forced))
        Screens.until(6) { false } // the service takes a new fix every 5 s
        testsupport.Driver.moveTo(10.7700, 106.7000)
        val kicked = main.getString(R.string.kick_out_queue)
        assertTrue(Screens.until { ShadowToast.getTextOfLatestToast() == kicked })
        assertTrue(Screens.until { !Screens.shown(main, R.id.cst_queue) })
        assertEquals("null", queueOnStandIn())
        // Said once: no toast follows.
        val shown = ShadowToast.shownToastCount()
        Screens.until(2) { false }
        assertEquals(shown, ShadowToast.shownToastCount())
        assertFalse(main.findViewById<android.widget.CheckBox>(R.id.btn_queue).isChecked)
    }
}
