package com.ralvalix.driver.ui.emergency

import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver
import testsupport.Screens

/** Emergency contacts from the More tab: the driver's stored contact is listed. */
@RunWith(RobolectricTestRunner::class)
class EmergencyContactsTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theMoreTabOpensTheContactsWithTheStoredOne() {
        val intent = Screens.fromMore(R.id.tvEmergency)
        assertEquals(EmergencyActivity::class.java.name, intent.component?.className)
        val screen = Screens.open(intent)
        val list = screen.findViewById<RecyclerView>(R.id.rvContacts)
        assertTrue(Screens.until { (list.adapter?.itemCount ?: 0) > 0 })
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        assertEquals("Sam Contact", list.getChildAt(0).findViewById<android.widget.TextView>(R.id.tvContactName).text.toString())
    }
}
