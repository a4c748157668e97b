package com.ralvalix.driver.ui.signin

import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.wallets.Money
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Driver

/** Sign in over the socket's login with the stand-in's account: the main screen opens; a refused one shows the server's reason. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theFleetsDriverSignsInAndReachesTheMainScreen() {
        assertEquals(MainActivity::class.java.name, Driver.signIn()?.component?.className)
    }

    @Test
    fun aWrongPasswordShowsTheServersReasonAndOpensNothing() {
        Driver.useStandIn()
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, Driver.launch()).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        signIn.findViewById<EditText>(R.id.edtUserName).setText("driver1")
        signIn.findViewById<EditText>(R.id.edtPassword).setText("wrong")
        signIn.findViewById<Button>(R.id.btnSignIn).performClick()
        // The server answers after the click returns, so the dialog text is polled rather than
        // read once.
        assertTrue(Driver.until { Money.dialogText() == "Wrong user name or password" })
        assertNull(shadowOf(signIn).nextStartedActivity)
    }

    @Test
    fun aSignUpLinkWithOnlyAPhoneOpensSignInWithThePhoneFilledIn() {
        Driver.useStandIn()
        // setData changes only the data of the launch intent; the phone value 5550100 is expected
        // verbatim in edtUserName.
        val link = Driver.launch()!!.setData(Uri.parse("coastcabd://signup?phone=5550100"))
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, link).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("5550100", signIn.findViewById<EditText>(R.id.edtUserName).text.toString())
    }
}
