package com.ralvalix.driver.ui.update

import android.widget.TextView
import com.mivitra.coastcabdriver.R
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.Driver
import testsupport.Screens
import testsupport.StandInServer

/** The fleet raises its minimum app version while the driver works: the socket's forceUpdate (reconnect code 7) leaves only the update screen. */
@RunWith(RobolectricTestRunner::class)
class ForcedUpdateTest {

    @After
    fun clear() {
        fleet("""{"minAppVersion":0}""")
        Driver.clearSettings()
    }

    @Test
    fun anOutdatedAppIsSentToTheUpdateScreenWithWhatIsNew() {
        // sign-in tells the server the app's version (the manifest's, as About shows it)
        val main = Screens.main()
        // The minimum is raised only after main is up, so the switch to the update screen has to
        // happen on the running screen.
        fleet("""{"minAppVersion":99999999}""")
        val next = Driver.nextScreen(main)
        assertEquals(UpdateActivity::class.java.name, next?.component?.className)
        val update = Robolectric.buildActivity(UpdateActivity::class.java, next).setup().get()
        assertTrue(update.findViewById<TextView>(R.id.tvWhatIsNew).text.contains("Required update"))
    }

    @Test
    fun anOutdatedAppAtStartOpensTheUpdateScreen() {
        Driver.signIn()
        fleet("""{"minAppVersion":99999999}""")
        val next = Driver.launch()
        assertEquals(UpdateActivity::class.java.name, next?.component?.className)
        assertEquals(arrayListOf("Required update"), next!!.getSerializableExtra("whatIsNew"))
    }

    private fun fleet(body: String) {
        val c = URL(StandInServer.start() + "/dev/fleet").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toByteArray()) }
        check(c.responseCode == 200)
    }
}
