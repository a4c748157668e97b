/*
 * Injects GPS fixes through Robolectric's shadow LocationManager once the main screen is open,
 * then reads the server's /dev/state text for the coordinate pair. The first test waits for the
 * pair to appear. The second marks the fix as mock and expects three things: the main screen
 * finishes, a new screen holds the "mockLocation" dialog with the error_mock_location text, and
 * the pair is still missing afterwards.
 */
package com.ralvalix.driver.data.source

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Driver
import testsupport.Screens
import testsupport.StandInServer
import java.net.URL

/** Background tracking: once the main screen runs, a new fix of the car reaches the fleet; a mock fix blocks the app instead. */
@RunWith(RobolectricTestRunner::class)
class LocationUploadTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun aNewFixIsReportedToTheFleet() {
        Screens.main()
        val locations = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 10.8123; longitude = 106.7345 })
        // The state lists the pair longitude first, so latitude 10.8123 and longitude 106.7345 are
        // searched for as [106.7345,10.8123].
        assertTrue(Screens.until { URL(StandInServer.start() + "/dev/state").readText().contains("[106.7345,10.8123]") })
    }

    @Test
    fun aMockFixShowsTheBlockAndIsNotReported() {
        val main = Screens.main()
        val locations = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 10.8123; longitude = 106.7345; isMock = true })
        val block = Screens.open(checkNotNull(Driver.nextScreen(main)) { "no screen for the mock fix" }) as AppCompatActivity
        assertTrue(main.isFinishing)
        val dialog = block.supportFragmentManager.findFragmentByTag("mockLocation") as DialogFragment
        assertEquals(block.getString(R.string.error_mock_location), dialog.requireDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // The condition never holds, so this call only lets time pass, giving any upload of the
        // mock fix time to reach the server before its absence is checked.
        Driver.until(2) { false }
        assertFalse(URL(StandInServer.start() + "/dev/state").readText().contains("[106.7345,10.8123]"))
    }
}
