/*
 * Opens the main screen, restarts the test server, and waits until the server's state shows
 * driver1 connected again. It then injects a fix and expects the server to receive it.
 */
package com.ralvalix.driver.data.source

import android.content.Context
import android.location.Location
import android.location.LocationManager
import java.net.URL
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Driver
import testsupport.Screens
import testsupport.StandInServer

/** The server restarts while the driver works: the socket comes back and the app signs in again, so its calls are the driver's. */
@RunWith(RobolectricTestRunner::class)
class ReconnectTest {

    @After
    fun clear() = Driver.clearSettings()

    /**
     * Read anew on every call, because the polls below need the server's current state.
     */
    private fun state() = URL(StandInServer.start() + "/dev/state").readText()

    @Test
    fun afterAServerRestartTheAppSignsInAgainAndItsFixesReachTheFleet() {
        Screens.main()
        StandInServer.restart()
        // [^}]* keeps the match inside one record, so "online":false and "connected":true must
        // both belong to driver1's entry. This wait passes a limit of 30, where the later wait
        // passes none.
        assertTrue(Screens.until(30) { Regex("\"userName\":\"driver1\",\"online\":false,[^}]*\"connected\":true").containsMatchIn(state()) })
        val locations = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 10.8123; longitude = 106.7345 })
        assertTrue(Screens.until { state().contains("[106.7345,10.8123]") })
    }
}
