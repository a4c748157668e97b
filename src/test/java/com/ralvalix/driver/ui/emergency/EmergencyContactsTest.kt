package com.ralvalix.driver.ui.emergency

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.Driver
import testsupport.Screens
import unnamed.Header

/** Job 47: emergency contacts from the More tab: listed, added with the country's code, edited and removed on the stand-in. */
@RunWith(RobolectricTestRunner::class)
class EmergencyContactsTest {

    @After
    fun clear() = Driver.clearSettings()

    private fun rows(list: RecyclerView): List<String> {
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .map { it.findViewById<TextView>(R.id.tvContactName).text.toString() + " " + it.findViewById<TextView>(R.id.tvContactPhone).text }
    }

    private fun bar(screen: Activity) = screen.findViewById<Header>(R.id.header).getToolBar().menu

    /** Fills the form and saves it from the action bar; the list screen gets the result as the system hands it back. */
    private fun save(contacts: Activity, intent: Intent, form: Activity, name: String, phone: String? = null) {
        phone?.let { form.findViewById<EditText>(R.id.edtPhoneNumber).setText(it) }
        form.findViewById<EditText>(R.id.edtContactName).setText(name)
        assertTrue(bar(form).findItem(R.id.actionSave).isVisible)
        bar(form).performIdentifierAction(R.id.actionSave, 0)
        assertTrue(Screens.until { form.isFinishing })
        shadowOf(contacts).receiveResult(intent, Activity.RESULT_OK, null)
    }

    private fun edit(contacts: Activity, list: RecyclerView, row: Int): Pair<Intent, Activity> {
        rows(list); list.getChildAt(row).performClick()
        val intent = checkNotNull(shadowOf(contacts).nextStartedActivity)
        return intent to Screens.open(intent)
    }

    @Test
    fun aContactIsAddedWithItsCountryCodeEditedAndRemoved() {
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
        assertFalse(bar(add).findItem(R.id.actionSave).isVisible)
        save(contacts, addIntent, add, "Kim Rivers")
        assertTrue(Screens.until { rows(list) == listOf("Sam Contact +19000000099", "Kim Rivers +15551234567") })

        val (editIntent, form) = edit(contacts, list, 1)
        assertTrue(Screens.until { form.findViewById<EditText>(R.id.edtContactName).text.toString() == "Kim Rivers" })
        save(contacts, editIntent, form, "Kim Rivers-Lee")
        assertTrue(Screens.until { rows(list) == listOf("Sam Contact +19000000099", "Kim Rivers-Lee +15551234567") })

        val (removeIntent, removing) = edit(contacts, list, 1)
        removing.findViewById<View>(R.id.tvDeleteContact).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(Screens.until { removing.isFinishing })
        shadowOf(contacts).receiveResult(removeIntent, Activity.RESULT_OK, null)
        assertTrue(Screens.until { rows(list) == listOf("Sam Contact +19000000099") })
        assertEquals(1, list.adapter?.itemCount)
    }
}
