/*
 * Opens emergency contacts from the More tab and checks the list, then the add form. The rows
 * helper forces a measure and layout pass so the RecyclerView has child views to read, and joins
 * each row's name and phone with a space. The add form is opened from the intent the contacts
 * screen starts. Its country code, the country list's Back handling and the Save action on the
 * header toolbar menu are then checked in order.
 */
package com.ralvalix.driver.ui.emergency

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Driver
import testsupport.Screens
import unnamed.Header

/** Emergency contacts from the More tab: listed; the add form takes the country's code, Back closes its country list, Save needs a name. */
@RunWith(RobolectricTestRunner::class)
class EmergencyContactsTest {

    @After
    fun clear() = Driver.clearSettings()

    private fun rows(list: RecyclerView): List<String> {
        // Without an explicit measure and layout, the RecyclerView may have no child views, so
        // childCount would stay 0 and the wait would never match. A 480 by 2000 area leaves room
        // for several rows.
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .map { it.findViewById<TextView>(R.id.tvContactName).text.toString() + " " + it.findViewById<TextView>(R.id.tvContactPhone).text }
    }

    /**
     * Save is a menu item on the custom Header's toolbar, so its visibility is read from that menu
     * rather than from a view.
     */
    private fun bar(screen: Activity) = screen.findViewById<Header>(R.id.header).getToolBar().menu

    @Test
    fun theAddFormTakesTheCountryCodeAndNeedsAName() {
        val contacts = Screens.open(Screens.fromMore(R.id.tvEmergency))
        val list = contacts.findViewById<RecyclerView>(R.id.rvContacts)
        assertTrue(Screens.until { rows(list) == listOf("Sam Contact +19000000099") })

        contacts.findViewById<View>(R.id.btnAddContact).performClick()
        val addIntent = checkNotNull(shadowOf(contacts).nextStartedActivity)
        val add = Screens.open(addIntent)
        assertTrue(Screens.until { Screens.text(add, R.id.tvCountryCode) == "+1" })
        // The country list opens from the code; Back closes the list, not the screen.
        add.findViewById<View>(R.id.tvCountryCode).performClick()
        assertTrue(Screens.until { add.findViewById<View>(R.id.countryView).visibility == View.VISIBLE })
        add.onBackPressed()
        assertFalse(add.isFinishing)
        assertTrue(add.findViewById<View>(R.id.countryView).visibility != View.VISIBLE)
        // A number without a name can't be saved.
        add.findViewById<EditText>(R.id.edtPhoneNumber).setText("5551234567")
        // With only a phone number entered, the Save item stays hidden. Setting the name alone
        // then makes it visible, so the name field decides it.
        assertFalse(bar(add).findItem(R.id.actionSave).isVisible)
        add.findViewById<EditText>(R.id.edtContactName).setText("Kim Rivers")
        assertTrue(bar(add).findItem(R.id.actionSave).isVisible)
    }
}
