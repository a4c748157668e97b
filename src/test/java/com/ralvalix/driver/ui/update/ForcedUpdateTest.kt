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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
        version("4.6.5300")
        // sign-in tells the server the app's version
        val main = Screens.main()
        fleet("""{"minAppVersion":99999999}""")
        val next = Driver.nextScreen(main)
        assertEquals(UpdateActivity::class.java.name, next?.component?.className)
        val update = Robolectric.buildActivity(UpdateActivity::class.java, next).setup().get()
        assertTrue(update.findViewById<TextView>(R.id.tvWhatIsNew).text.contains("Required update"))
    }

    @Test
    fun anOutdatedAppAtStartOpensTheUpdateScreen() {
        version("4.6.5300")
        Driver.signIn()
        fleet("""{"minAppVersion":99999999}""")
        val next = Driver.launch()
        assertEquals(UpdateActivity::class.java.name, next?.component?.className)
        assertEquals(arrayListOf("Required update"), next!!.getSerializableExtra("whatIsNew"))
    }

    private fun version(name: String) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = name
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
