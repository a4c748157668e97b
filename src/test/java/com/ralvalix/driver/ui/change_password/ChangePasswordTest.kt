package com.ralvalix.driver.ui.change_password

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.Main
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
    private fun change(current: String, new: String, required: Boolean = false, confirm: String = new,
                       intent: Intent = ChangePasswordActivity.createIntent(RuntimeEnvironment.getApplication(), required)): String? {
        // The dialog already showing before Save is kept, so the wait below only accepts a dialog
        // that this save opened. Without it, a dialog left by an earlier change in the same test
        // would match at once.
        val before = ShadowDialog.getLatestDialog()
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java, intent).setup().get()
        // Idles the main looper so that work posted during setup has run before the fields are
        // filled.
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<EditText>(R.id.edtCurrentPassword).setText(current)
        screen.findViewById<EditText>(R.id.edtNewPassword).setText(new)
        screen.findViewById<EditText>(R.id.edtConfirmPassword).setText(confirm)
        shadowOf(screen).clickMenuItem(R.id.actionSave)
        // Re-reads the latest dialog on every call and yields null until a different `AlertDialog`
        // with a message view exists.
        val message = { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== before }?.findViewById<TextView>(android.R.id.message)?.text?.toString() }
        Driver.until { message() != null }
        // If no new message appeared, this returns a description of the latest dialog rather than
        // null, so the failing `assertEquals` shows what was on screen.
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
        // The old password still works as the current one here, so the refused change left it in
        // place.
        assertEquals(app.getString(R.string.change_password_ok), change("password", "secret9"))
    }

    @Test
    fun aConfirmationThatDiffersInLetterCaseIsRefusedAndKeepsTheOldPassword() {
        Driver.signIn()
        val app = RuntimeEnvironment.getApplication()
        // New and confirmation differ only in letter case ("Secret9" against "secret9"), which is
        // enough for the confirmation error.
        assertEquals(app.getString(R.string.confirm_password_error), change("password", "Secret9", confirm = "secret9"))
        assertEquals(app.getString(R.string.change_password_ok), change("password", "secret9"))
    }

    @Test
    fun aRequiredChangeSignsTheDriverOutAndTheStoredAccountGoes() {
        val main = Screens.main()
        // Even in required mode the screen reports success first, and pressing that dialog's
        // positive button leads on to sign-in.
        assertEquals(main.getString(R.string.change_password_ok), change("password", "secret9", required = true))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(SignInActivity::class.java.name, Driver.nextScreen(main)?.component?.className)
        // A fresh launch also goes to sign-in, so no signed-in account is left stored.
        assertEquals(SignInActivity::class.java.name, Driver.launch()?.component?.className)
    }

    @Test
    fun aWrongCurrentPasswordShowsTheCodesOwnMessage() {
        Driver.signIn()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.current_password_error), change("wrong", "secret9"))
    }

    /** The screens the main screen opened by itself as it started. */
    private fun opened(main: MainActivity): List<Intent> = generateSequence { shadowOf(main).nextStartedActivity }.toList()

    @Test
    fun afterForgotPasswordTheMainScreenOpensChangePasswordUntilTheDriverChangesIt() {
        Driver.useStandIn()
        Main.standIn("/dev/fleet", """{"intercity":false}""")
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, Driver.launch()).setup().get()
        signIn.findViewById<EditText>(R.id.edtUserName).setText("driver1")
        signIn.findViewById<TextView>(R.id.tvForgotPassword).performClick()
        // Waits until the message dialog shows exactly the reset-sent text.
        val sent = signIn.getString(R.string.sm_reset_password_sent)
        assertTrue(Driver.until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() == sent })
        // The stand-in's text message: the new password is in its log.
        val reset = java.io.File("target/stand-in-server.log").readLines().last { "new password for driver1" in it }.substringAfterLast(' ')

        var main = Robolectric.buildActivity(MainActivity::class.java, Driver.signIn(password = reset)).setup().get()
        // Signing in with the reset password makes the main screen start exactly one
        // change-password screen. Its own intent is reused, so the change runs with the extras the
        // main screen set.
        val required = opened(main).single { it.component?.className == ChangePasswordActivity::class.java.name }
        assertEquals(main.getString(R.string.change_password_ok), change(reset, "secret9", intent = required))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        main = Robolectric.buildActivity(MainActivity::class.java, Driver.signIn(password = "secret9")).setup().get()
        // After the change, signing in with "secret9" starts no change-password screen.
        assertFalse(opened(main).any { it.component?.className == ChangePasswordActivity::class.java.name })
    }
}
