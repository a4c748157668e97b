/*
 * Exercises the face-mask check activity: its intro fragment, the camera fragment that Start leads
 * to, and how the activity finishes. The camera helper grants the camera permission, declares a
 * camera feature and registers camera infos so the camera fragment has a camera to open. The photo
 * helper then calls the fragment's private picture callback with a small JPEG, as a capture would.
 * The first test lets fleet settings make the main screen ask for the check, passes it once, and
 * checks that a second main screen does not ask again. The other tests sign in and open the check
 * directly.
 */
package com.ralvalix.driver.ui.facemask

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Camera
import android.view.View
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
import org.robolectric.shadows.ShadowCamera
import com.ralvalix.driver.ui.main.Main
import java.io.ByteArrayOutputStream
import testsupport.Driver
import testsupport.Screens
import unnamed.FaceMaskFragment
import unnamed.FaceMaskIntroFragment

/** The face-mask check opens on its intro; Start goes on to the camera; Skip lets the driver work on. */
@RunWith(RobolectricTestRunner::class)
class FaceMaskTest {

    @After
    fun clear() = Driver.clearSettings()

    /**
     * Camera ids are the list indexes, so the default registers id 0 as back-facing and id 1 as
     * front-facing. Passing a single facing registers only id 0.
     */
    private fun camera(facings: List<Int> = listOf(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT)) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        facings.forEachIndexed { id, facing -> ShadowCamera.addCameraInfo(id, Camera.CameraInfo().also { it.facing = facing }) }
    }

    /** The camera hands the app a photo through the callback the check gave it. */
    private fun photo(check: FaceMaskActivity) {
        val fragment = Screens.page<FaceMaskFragment>(check)
        // The callback is a private field read by reflection. If it is renamed in
        // FaceMaskFragment, this helper fails with NoSuchFieldException.
        val callback = FaceMaskFragment::class.java.getDeclaredField("pictureCallback").apply { isAccessible = true }.get(fragment) as Camera.PictureCallback
        // A 64 by 48 bitmap compressed as JPEG at quality 80 gives real JPEG bytes to the
        // callback. The Camera argument passed with them is null.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
        callback.onPictureTaken(jpeg, null)
    }

    @Test
    fun whereTheFleetRequiresItTheCheckIsAskedBeforeWorkAndPassedOnce() {
        Driver.useStandIn()
        // These fleet settings turn verification on, require it when the app opens and make it
        // forced. timeRangeToVerify is the setting the last step depends on to keep the main
        // screen from asking twice.
        Main.standIn("/dev/fleet", """{"settings":{"maskFace":{"isTurnOnVerify":true,"needToVerify":{"openApp":true},"timeRangeToVerify":720,"isForce":true}}}""")
        camera()
        val main = Main.open()
        var asked: Intent? = null
        // Each nextStartedActivity call takes one intent off the queue, so the loop keeps reading
        // until the check's intent comes up.
        assertTrue(Screens.until { asked = shadowOf(main).nextStartedActivity; asked?.component?.className == FaceMaskActivity::class.java.name })
        val check = Screens.open(asked!!) as FaceMaskActivity
        assertTrue(Screens.until { Screens.page<FaceMaskIntroFragment>(check).isVisible })
        check.findViewById<View>(R.id.tv_start).performClick()
        assertTrue(Screens.until { check.supportFragmentManager.fragments.any { it is FaceMaskFragment && it.isResumed } })
        photo(check)
        assertTrue(Screens.until { check.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(check).resultCode)
        // Passing is also recorded on the server: its driver record must contain faceMask true.
        assertTrue(Main.driver(), Main.driver().contains("\"faceMask\":true"))
        // Within the fleet's time range the main screen does not ask again.
        val again = Screens.open(main.intent)
        // The wait is expected to run out, so negating it asserts that no FaceMaskActivity intent
        // was started within the limit.
        assertTrue(Screens.until(5) { shadowOf(again).nextStartedActivity?.component?.className == FaceMaskActivity::class.java.name }.not())
    }

    @Test
    fun theIntroLeadsToTheCameraAndSkipLetsTheDriverOn() {
        Driver.signIn()
        camera()
        val app = RuntimeEnvironment.getApplication()
        val check = Screens.open(Intent(app, FaceMaskActivity::class.java)) as FaceMaskActivity
        assertTrue(Screens.until { Screens.page<FaceMaskIntroFragment>(check).isVisible })
        check.findViewById<View>(R.id.tv_start).performClick()
        assertTrue(Screens.until { check.supportFragmentManager.fragments.any { it is FaceMaskFragment && it.isResumed } })
        Screens.page<FaceMaskFragment>(check).requireView().findViewById<View>(R.id.tv_skip).performClick()
        assertTrue(check.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(check).resultCode)
    }

    @Test
    fun aPhoneWithOnlyAFrontCameraTakesTheCheck() {
        Driver.signIn()
        camera(listOf(Camera.CameraInfo.CAMERA_FACING_FRONT))
        val check = Screens.open(Intent(RuntimeEnvironment.getApplication(), FaceMaskActivity::class.java)) as FaceMaskActivity
        assertTrue(Screens.until { Screens.page<FaceMaskIntroFragment>(check).isVisible })
        check.findViewById<View>(R.id.tv_start).performClick()
        assertTrue(Screens.until { check.supportFragmentManager.fragments.any { it is FaceMaskFragment && it.isResumed } })
        // With only a front camera, the camera fragment still resumes and the activity does not
        // finish.
        assertFalse(check.isFinishing)
    }
}
