/*
 * Each test signs in, opens one screen, and works its options menu through the Toolbar of the
 * screen's Header. The change-password and shift tests trigger actionSave with
 * performIdentifierAction and check its effect. The fare-detail test only checks that actionMail
 * is on the bar but hidden.
 */
package com.ralvalix.driver.ui

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.change_password.ChangePasswordActivity
import com.ralvalix.driver.ui.main.more.setting.shift.ShiftActivity
import com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail.ReportFareDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import testsupport.Driver
import testsupport.Screens
import unnamed.Header
import unnamed.ReportFilter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Screens whose code makes an options menu get the action bar from their header, with the menu's items on it. */
@RunWith(RobolectricTestRunner::class)
class OptionsMenuTest {

    @After
    fun clear() = Driver.clearSettings()

    /** The item as the action bar shows it (null when the screen has no bar or the item isn't on it). */
    private fun item(screen: Activity, id: Int): MenuItem? =
        screen.findViewById<Header>(R.id.header)?.getToolBar()?.menu?.findItem(id)

    @Test
    fun changePasswordsSaveIsOnTheBarAndSendsTheChange() {
        checkNotNull(Driver.signIn())
        val screen = Screens.open(ChangePasswordActivity.createIntent(RuntimeEnvironment.getApplication(), false))
        // The two new passwords match each other, so current_password_error is the only error the
        // dialog is expected to show.
        screen.findViewById<EditText>(R.id.edtCurrentPassword).setText("wrong")
        screen.findViewById<EditText>(R.id.edtNewPassword).setText("secret9")
        screen.findViewById<EditText>(R.id.edtConfirmPassword).setText("secret9")
        assertTrue(item(screen, R.id.actionSave)!!.isVisible)
        screen.findViewById<Header>(R.id.header).getToolBar().menu.performIdentifierAction(R.id.actionSave, 0)
        // Re-reads the latest AlertDialog on every poll, because the message appears only after
        // the save is handled.
        val message = { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() }
        assertTrue(Driver.until { message() != null })
        assertEquals(screen.getString(R.string.current_password_error), message())
    }

    @Test
    fun shiftsSaveOnTheBarKeepsTheChosenLength() {
        checkNotNull(Driver.signIn())
        val intent = Intent(RuntimeEnvironment.getApplication(), ShiftActivity::class.java) // as SettingFragment opens it
        val screen = Screens.open(intent)
        val group = screen.findViewById<RadioGroup>(R.id.rgShift)
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == screen.getString(R.string.shift_x_hours, 8) }.performClick()
        // performIdentifierAction returns true only when an item with that id was found and
        // performed.
        assertTrue(screen.findViewById<Header>(R.id.header).getToolBar().menu.performIdentifierAction(R.id.actionSave, 0))
        assertTrue(screen.isFinishing)
        // This is a fresh activity built from the same intent, so the checked button can show 8
        // hours only if the save stored the choice.
        val again = Screens.open(intent).findViewById<RadioGroup>(R.id.rgShift)
        assertEquals(screen.getString(R.string.shift_x_hours, 8), again.findViewById<RadioButton>(again.checkedRadioButtonId).text)
    }

    @Test
    fun fareDetailHasItsMailItemOnTheBar() {
        checkNotNull(Driver.signIn())
        // Locale.US keeps the date in ASCII digits whatever the device locale is; the filter
        // covers today from 00:00:00 to 23:59:59.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val filter = ReportFilter().apply { currency = "USD"; startDate = "$day 00:00:00"; endDate = "$day 23:59:59" }
        val screen = Screens.open(ReportFareDetailActivity.newIntent(RuntimeEnvironment.getApplication(), filter))
        // Mail waits hidden until the report has tickets to mail.
        assertFalse(item(screen, R.id.actionMail)!!.isVisible)
    }
}
