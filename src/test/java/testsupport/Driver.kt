package testsupport

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.widget.Button
import android.widget.EditText
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.data.source.QUpService
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import org.robolectric.Robolectric
import unnamed.RemoteDataSource
import unnamed.ViewUtils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Drives the app from its start, as the host and the driver would, against the stand-in back end. */
object Driver {

    /** The device: location granted and known, and the app's service bound as the host binds it. */
    fun device() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 10.77; longitude = 106.70 })
        val service = Robolectric.setupService(QUpService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, QUpService::class.java), service.onBind(null))
    }

    /** The car reports a new fix (the app's service sends it to the fleet). */
    fun moveTo(lat: Double, lng: Double) {
        val locations = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /** Points the app at the stand-in (the settings it reads before a server is stored). */
    fun useStandIn(fleet: String = "demo") {
        System.setProperty("coastcab.server", StandInServer.start())
        System.setProperty("coastcab.fleet", fleet)
    }

    /** Clears the settings and stops the stand-in, so the next test starts from its seed. */
    fun clearSettings() {
        ViewUtils.hideLoading() // the loading dialog is kept in a static field: it closes with this test's screens
        // The token refresh is kept in a static field too: one cut off by the test's end would stay active and stop every later refresh.
        RemoteDataSource.refreshJob?.cancel()
        RemoteDataSource.refreshJob = null
        // FileProvider keeps its roots (this test's data folder) in a static cache; the next test has a folder of its own.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // So are the banners' shown counts and times (this test's device clock started again).
        for (f in listOf("homeBannerCount", "otherBannerCount")) com.ralvalix.driver.AppActivity2::class.java.getDeclaredField(f).apply { isAccessible = true }.setInt(null, 0)
        for (f in listOf("homeBannerTime", "otherBannerTime")) com.ralvalix.driver.AppActivity2::class.java.getDeclaredField(f).apply { isAccessible = true }.setLong(null, 0)
        StandInServer.stop()
        System.clearProperty("coastcab.server")
        System.clearProperty("coastcab.fleet")
    }

    /** Idles the main thread until the activity starts another screen (network answers come on other threads). */
    fun nextScreen(activity: Activity, seconds: Int = 30): Intent? {
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    /** Idles the main thread until the check holds. */
    fun until(seconds: Int = 30, check: () -> Boolean): Boolean {
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return true
            Thread.sleep(100)
        }
        return false
    }

    /** Launches the app as the host does and returns the screen it opens. */
    fun launch(): Intent? {
        device()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        return nextScreen(launcher)
    }

    /** From the start: the launcher's fleet lookup, then the sign-in screen with this account; returns the screen it opens. */
    fun signIn(user: String = "driver1", password: String = "password"): Intent? {
        useStandIn()
        val next = launch() ?: return null
        check(next.component?.className == SignInActivity::class.java.name) { "the launcher opened $next" }
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        signIn.findViewById<EditText>(R.id.edtUserName).setText(user)
        signIn.findViewById<EditText>(R.id.edtPassword).setText(password)
        signIn.findViewById<Button>(R.id.btnSignIn).performClick()
        return nextScreen(signIn)
    }
}
