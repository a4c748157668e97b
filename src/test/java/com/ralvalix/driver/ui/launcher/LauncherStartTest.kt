package com.ralvalix.driver.ui.launcher

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.ralvalix.driver.data.source.QUpService
import com.ralvalix.driver.ui.server.ServerActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.StandInServer

/** The program's start: the launcher, as the host launches it, routes by what is stored and what the server says. */
@RunWith(RobolectricTestRunner::class)
class LauncherStartTest {

    @After
    fun clearSettings() {
        System.clearProperty("coastcab.server")
        System.clearProperty("coastcab.fleet")
    }

    private fun launch(): Intent? {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 10.77; longitude = 106.70 })
        // the host hands a bound QUpService to the screens that bind it
        val service = Robolectric.setupService(QUpService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, QUpService::class.java), service.onBind(null))
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        // the fleet lookup and the login go over the network on other threads: let them answer
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).peekNextStartedActivity()?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    @Test
    fun freshInstallWithAFleetServerLooksUpTheFleetThenAsksToSignIn() {
        System.setProperty("coastcab.server", StandInServer.start())
        System.setProperty("coastcab.fleet", "demo")
        assertEquals(SignInActivity::class.java.name, launch()?.component?.className)
    }

    @Test
    fun withNoServerStoredTheLauncherOpensTheServerList() {
        assertEquals(ServerActivity::class.java.name, launch()?.component?.className)
    }
}
