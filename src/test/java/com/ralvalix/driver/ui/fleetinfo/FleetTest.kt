/*
 * Covers the fleet-code screen that the launcher opens in place of sign-in. Both tests call
 * Driver.useStandIn with a fleet argument and then Driver.launch, whose intent leads to
 * FleetActivity. The screen is built from that intent and the main looper is idled. A code is then
 * typed and Continue is pressed. A code the server knows sends the app back to the launcher, while
 * an unknown one shows an alert and starts nothing.
 */
package com.ralvalix.driver.ui.fleetinfo

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.Driver
import testsupport.Screens

/** No fleet code yet: the launcher asks for one; a code the server knows is stored and the launcher goes on to sign in. */
@RunWith(RobolectricTestRunner::class)
class FleetTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theDriverEntersTheFleetCodeAndTheLauncherGoesOnToSignIn() {
        Driver.useStandIn(fleet = "")
        val next = Driver.launch()
        assertEquals(FleetActivity::class.java.name, next?.component?.className)
        val fleet = Robolectric.buildActivity(FleetActivity::class.java, next).setup().get()
        // Idling the main looper runs the work the activity posted during setup before the code is
        // entered.
        shadowOf(Looper.getMainLooper()).idle()
        fleet.findViewById<EditText>(R.id.edtFleetCode).setText("demo")
        fleet.findViewById<Button>(R.id.btnContinue).performClick()
        assertEquals(LauncherActivity::class.java.name, Driver.nextScreen(fleet)?.component?.className)
        // from now on only what the lookup stored names the fleet
        System.clearProperty("coastcab.fleet")
        assertEquals(SignInActivity::class.java.name, Driver.launch()?.component?.className)
    }

    @Test
    fun aCodeTheServerDoesNotKnowShowsFleetNotFoundAndStaysHere() {
        Driver.useStandIn(fleet = "")
        val fleet = Robolectric.buildActivity(FleetActivity::class.java, Driver.launch()).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        fleet.findViewById<EditText>(R.id.edtFleetCode).setText("nosuchfleet")
        fleet.findViewById<Button>(R.id.btnContinue).performClick()
        val notFound = fleet.getString(R.string.sm_fleet_not_found)
        // The as? cast yields null while no AlertDialog is showing, so the wait keeps polling
        // until the dialog's message view shows sm_fleet_not_found.
        assertTrue(Screens.until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() == notFound })
        // No started activity means the screen stays open after the failed lookup.
        assertNull(shadowOf(fleet).nextStartedActivity)
    }
}
