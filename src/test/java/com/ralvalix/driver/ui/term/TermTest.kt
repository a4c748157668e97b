package com.ralvalix.driver.ui.term

import android.app.Activity
import android.content.Intent
import android.widget.Button
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.MainActivity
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

/** The terms screen: Accept closes it with RESULT_OK for the screen that asked. */
@RunWith(RobolectricTestRunner::class)
class TermTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun acceptingTheTermsClosesTheScreenWithOk() {
        assertEquals(MainActivity::class.java.name, Driver.signIn()?.component?.className)
        val terms = Robolectric.buildActivity(TermActivity::class.java, Intent(RuntimeEnvironment.getApplication(), TermActivity::class.java)).setup().get()
        terms.findViewById<Button>(R.id.btnAccept).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(terms).resultCode)
        assertTrue(terms.isFinishing)
    }
}
