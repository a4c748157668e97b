package com.ralvalix.driver.ui.update

import android.os.Looper
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.MainActivity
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
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "4.6.5300"
        Driver.signIn()
        // the next start signs in with the stored account, which tells the server the app's version
        val main = Robolectric.buildActivity(MainActivity::class.java, Driver.launch()).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        while (shadowOf(main).nextStartedActivity != null) Unit // prompts the main screen opens by itself
        fleet("""{"minAppVersion":99999999}""")
        val next = Driver.nextScreen(main)
        assertEquals(UpdateActivity::class.java.name, next?.component?.className)
        val update = Robolectric.buildActivity(UpdateActivity::class.java, next).setup().get()
        assertTrue(update.findViewById<TextView>(R.id.tvWhatIsNew).text.contains("Required update"))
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
