/*
 * Covers editing the profile. The first test opens ProfileActivity directly after sign-in, saves a
 * new email, and reopens the screen to see it kept. The second test starts from the More tab,
 * picks a photo through the system picker, crops it, saves a new first name, and checks that More
 * and the server's driver record show the new name and picture. Results of started activities are
 * answered by hand with Robolectric's receiveResult.
 */
package com.ralvalix.driver.ui.main.more.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.net.Uri
import android.widget.ImageView
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import testsupport.Driver
import testsupport.Screens
import com.ralvalix.driver.ui.main.Main
import unnamed.MoreFragment

/** The profile shows the signed-in driver; an edit goes out over the socket's editProfile and is kept. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @After
    fun clear() = Driver.clearSettings()

    private fun open(): Activity {
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java)).setup().get()
        // Idling the main looper runs the screen's queued main-thread work before its fields are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun theDriverSeesTheProfileAndSavesANewEmail() {
        // The result is ignored; signing in only makes a driver present for the directly opened
        // profile.
        Driver.signIn()
        val profile = open()
        assertEquals("Dana", profile.findViewById<EditText>(R.id.edtFirstName).text.toString())
        assertEquals("+19000000001", profile.findViewById<TextView>(R.id.tvPhone).text.toString())
        profile.findViewById<EditText>(R.id.edtEmail).setText("dana@demo.invalid")
        profile.findViewById<Button>(R.id.btnSave).performClick()
        val saved = profile.getString(R.string.sm_profile_saved)
        assertTrue(Driver.until { ShadowToast.getTextOfLatestToast() == saved })
        // A fresh ProfileActivity shows that the email was kept, not just typed into the field.
        assertEquals("dana@demo.invalid", open().findViewById<EditText>(R.id.edtEmail).text.toString())
    }

    @Test
    fun aPickedPhotoIsCroppedAndSavedWithANewNameAndMoreShowsThem() {
        val main = Main.open()
        Main.tab(main, 3)
        val more = Screens.page<MoreFragment>(main).requireView()
        val name = { more.findViewById<TextView>(R.id.tvDriverName).text.toString() }
        // Gives the bitmap width, or null while the image is not a BitmapDrawable.
        val avatar = { image: ImageView -> (image.drawable as? BitmapDrawable)?.bitmap?.width }
        val shown = more.findViewById<ImageView>(R.id.imgAvatar)
        assertEquals("Dana Driver", name())
        // The width is compared with the view's layout width because the loaded picture is scaled
        // to fit the view.
        assertTrue(Screens.until { avatar(shown) == shown.layoutParams.width }) // the stand-in's picture, fitted to the view
        more.findViewById<View>(R.id.ctlProfile).performClick()
        val profile = Screens.open(checkNotNull(Driver.nextScreen(main)))
        val image = profile.findViewById<ImageView>(R.id.imvAvatar)
        assertTrue(Screens.until { image.drawable?.intrinsicWidth == image.layoutParams.width }) // the stand-in's picture, from the image server as More loads it
        profile.findViewById<ImageView>(R.id.imvAvatar).performClick()
        // Tapping the avatar starts a GET_CONTENT pick for a result, which the test answers
        // itself.
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val photo = File(profile.cacheDir, "photo.png")
        // A 120 by 120 PNG written to the cache directory becomes the picked file, passed back as
        // a file Uri.
        photo.outputStream().use { Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val toCrop = shadowOf(profile).nextStartedActivityForResult
        // The picked photo leads to a crop screen started for a result, so the crop is built from
        // that intent.
        val crop = Robolectric.buildActivity(CropActivity::class.java, toCrop.intent).setup().get()
        shadowOf(crop).clickMenuItem(R.id.actionDone)
        assertTrue(Screens.until { crop.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        // The crop's own result intent is handed back to the profile, just as the system would
        // deliver it.
        shadowOf(profile).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).resultIntent)
        assertNotNull(profile.findViewById<ImageView>(R.id.imvAvatar).drawable)
        profile.findViewById<EditText>(R.id.edtFirstName).setText("Dani")
        profile.findViewById<Button>(R.id.btnSave).performClick()
        val saved = profile.getString(R.string.sm_profile_saved)
        assertTrue(Screens.until { ShadowToast.getTextOfLatestToast() == saved })
        // More shows the saved name and picture; the stand-in holds both.
        assertTrue(Screens.until { name() == "Dani Driver" && avatar(shown) == avatar(profile.findViewById(R.id.imvAvatar)) })
        // This is a substring match, so it relies on the avatar field coming straight after the
        // name in the driver JSON.
        assertTrue(Main.driver().contains("\"name\":\"Dani Driver\",\"avatar\":\"/uploads/up"))
    }
}
