/*
 * Checks the two ways a running driver gets signed out. The first test posts a sign-out notice to
 * the test server's /dev/message endpoint. The second logs the same driver in over a second
 * socket. Both wait for the AlertDialog's message, press its positive button, and expect
 * SignInActivity to be the next screen started from main. The second test also relaunches the app
 * to confirm that no stored account remains. clear() runs after each test so that one test's
 * notice or settings do not carry into the next.
 */
package com.ralvalix.driver

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.mivitra.coastcabdriver.R
import io.socket.client.IO
import org.json.JSONObject
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testsupport.Driver
import testsupport.Screens
import testsupport.StandInServer

/** A server notice (socket serverMessage, code 10) or a sign-in elsewhere (duplicatedAccount) signs the driver out: a message, then the sign-in screen, and the stored account goes. */
@RunWith(RobolectricTestRunner::class)
class ForcedSignOutTest {

    /**
     * Posts {"activate":true} back to /dev/message before clearing settings, because the first
     * test changes that endpoint's state.
     */
    @After
    fun clear() {
        dev("/dev/message", """{"activate":true}""")
        Driver.clearSettings()
    }

    @Test
    fun aFleetNoticeShowsItsMessageThenTheSignInScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Driver.signIn()).setup().get()
        dev("/dev/message", """{"signOut":true,"message":"Signed out by the fleet"}""")
        // This is a lambda so that every poll fetches the newest dialog; the notice arrives
        // asynchronously, and a dialog captured at this point would be null or stale.
        val dialog = { ShadowDialog.getLatestDialog() as? AlertDialog }
        assertTrue(Driver.until { dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "Signed out by the fleet" })
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(SignInActivity::class.java.name, Driver.nextScreen(main)?.component?.className)
    }

    @Test
    fun signingInOnAnotherDeviceSignsThisOneOut() {
        val main = Screens.main()
        // forceNew gives this socket its own connection instead of reusing the manager for the
        // same URL, so the server sees a second client.
        val other = IO.socket(StandInServer.start(), IO.Options().apply { forceNew = true }).connect()
        try {
            other.emit("login", arrayOf<Any>(JSONObject("""{"username":"driver1","password":"password","fleetId":"demo"}"""))) { }
            val dialog = { ShadowDialog.getLatestDialog() as? AlertDialog }
            val duplicated = main.getString(R.string.duplicated_account)
            assertTrue(Screens.until { dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == duplicated })
            dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertEquals(SignInActivity::class.java.name, Driver.nextScreen(main)?.component?.className)
            // the sign-out cleared the stored account: the next start asks to sign in instead of signing in again
            assertEquals(SignInActivity::class.java.name, Driver.launch()?.component?.className)
        } finally {
            // The socket is closed in finally so that a failing assertion still drops the second
            // connection.
            other.close()
        }
    }

    /**
     * POSTs a JSON body to a test-server path. check throws if the reply is not 200, which fails
     * the test before it waits on a notice that was never set.
     */
    private fun dev(path: String, body: String) {
        val c = URL(StandInServer.start() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toByteArray()) }
        check(c.responseCode == 200)
    }
}
