package com.ralvalix.driver.ui.facemask

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.View
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import testsupport.Driver
import testsupport.Screens
import unnamed.FaceMaskFragment
import unnamed.FaceMaskIntroFragment

/** Job 28: the face-mask check opens on its intro; Start goes on to the camera; Skip lets the driver work on. */
@RunWith(RobolectricTestRunner::class)
class FaceMaskTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theIntroLeadsToTheCameraAndSkipLetsTheDriverOn() {
        Driver.signIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        for (facing in listOf(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT))
            ShadowCamera.addCameraInfo(facing, Camera.CameraInfo().also { it.facing = facing })
        val check = Screens.open(Intent(app, FaceMaskActivity::class.java)) as FaceMaskActivity
        assertTrue(Screens.until { Screens.page<FaceMaskIntroFragment>(check).isVisible })
        check.findViewById<View>(R.id.tv_start).performClick()
        assertTrue(Screens.until { check.supportFragmentManager.fragments.any { it is FaceMaskFragment && it.isResumed } })
        Screens.page<FaceMaskFragment>(check).requireView().findViewById<View>(R.id.tv_skip).performClick()
        assertTrue(check.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(check).resultCode)
    }
}
