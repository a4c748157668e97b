package com.ralvalix.driver.ui.change_password

import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.signin.SignInActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.Driver
import testsupport.Screens

/** Change password over the socket's changePassword; the new password is the current one afterwards, a refused one changes nothing, a required one signs out. */
@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest {

    @After
    fun clear() = Driver.clearSettings()

    /** Fills the three fields, taps Save and returns the message the screen shows. */
    private fun change(current: String, new: String, required: Boolean = false): String? {
        val app = RuntimeEnvironment.getApplication()
        val before = ShadowDialog.getLatestDialog()
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java, ChangePasswordActivity.createIntent(app, required)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<EditText>(R.id.edtCurrentPassword).setText(current)
        screen.findViewById<EditText>(R.id.edtNewPassword).setText(new)
        screen.findViewById<EditText>(R.id.edtConfirmPassword).setText(new)
        shadowOf(screen).clickMenuItem(R.id.actionSave)
        val message = { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== before }?.findViewById<TextView>(android.R.id.message)?.text?.toString() }
        Driver.until { message() != null }
        return message() ?: "no message; latest dialog ${ShadowDialog.getLatestDialog()}"
    }

    @Test
    fun theDriverChangesThePasswordAndCanChangeItBackWithTheNewOne() {
        Driver.signIn()
        val app = RuntimeEnvironment.getApplication()
        assertEquals(app.getString(R.string.change_password_ok), change("password", "secret9"))
        assertEquals(app.getString(R.string.change_password_ok), change("secret9", "password"))
    }

    @Test
    fun aChangeTheServerRefusesKeepsTheOldPassword() {
        Driver.signIn()
        val app = RuntimeEnvironment.getApplication()
        assertEquals(app.getString(R.string.change_password_failed), change("password", "ab")) // too short for the server
        assertEquals(app.getString(R.string.change_password_ok), change("password", "secret9"))
    }

    @Test
    fun aRequiredChangeSignsTheDriverOutAndTheStoredAccountGoes() {
        val main = Screens.main()
        assertEquals(main.getString(R.string.change_password_ok), change("password", "secret9", required = true))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(SignInActivity::class.java.name, Driver.nextScreen(main)?.component?.className)
        assertEquals(SignInActivity::class.java.name, Driver.launch()?.component?.className)
    }

    @Test
    fun aWrongCurrentPasswordShowsTheCodesOwnMessage() {
        Driver.signIn()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.current_password_error), change("wrong", "secret9"))
    }
}
