package com.ralvalix.driver.ui.server

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Driver
import testsupport.StandInServer

/** No server stored: the launcher opens the server list; the driver adds the fleet's server, taps it, and the launcher goes on to sign in. */
@RunWith(RobolectricTestRunner::class)
class ServerTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theDriverAddsAndChoosesTheServerAndTheLauncherGoesOnToSignIn() {
        System.setProperty("coastcab.fleet", "demo")
        val next = Driver.launch()
        assertEquals(ServerActivity::class.java.name, next?.component?.className)
        val servers = Robolectric.buildActivity(ServerActivity::class.java, next).setup().get()
        // Idling the main looper runs the work that setup posted before the fields are filled.
        shadowOf(Looper.getMainLooper()).idle()
        servers.findViewById<EditText>(R.id.edtServerName).setText("Stand-in")
        servers.findViewById<EditText>(R.id.edtServerUrl).setText(StandInServer.start())
        servers.findViewById<Button>(R.id.btnAddServer).performClick()
        val list = servers.findViewById<RecyclerView>(R.id.rvServers)
        assertEquals(1, list.adapter?.itemCount)
        // A RecyclerView has no child views until it is measured and laid out, so getChildAt(0)
        // would return null without these two calls; 480 by 800 only needs to be big enough to
        // hold the one row.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        list.getChildAt(0).performClick()
        assertEquals(LauncherActivity::class.java.name, Driver.nextScreen(servers)?.component?.className)
        assertEquals(SignInActivity::class.java.name, Driver.launch()?.component?.className)
    }
}
