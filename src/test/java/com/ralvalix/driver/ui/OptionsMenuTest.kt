package com.ralvalix.driver.ui

import android.app.Activity
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.change_password.ChangePasswordActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import testsupport.Driver
import testsupport.Screens
import unnamed.Header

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
        screen.findViewById<EditText>(R.id.edtCurrentPassword).setText("wrong")
        screen.findViewById<EditText>(R.id.edtNewPassword).setText("secret9")
        screen.findViewById<EditText>(R.id.edtConfirmPassword).setText("secret9")
        assertTrue(item(screen, R.id.actionSave)!!.isVisible)
        screen.findViewById<Header>(R.id.header).getToolBar().menu.performIdentifierAction(R.id.actionSave, 0)
        val message = { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() }
        assertTrue(Driver.until { message() != null })
        assertEquals(screen.getString(R.string.current_password_error), message())
    }
}
