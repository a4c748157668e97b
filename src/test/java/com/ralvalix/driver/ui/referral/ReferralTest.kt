package com.ralvalix.driver.ui.referral

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.wallets.Money
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Driver
import testsupport.Screens

/** The referral code with its QR, editing it, sharing the new one, and the referees' history and earnings. */
@RunWith(RobolectricTestRunner::class)
class ReferralTest {

    /**
     * Runs after each test so that saved settings do not carry over.
     */
    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theEditedCodeIsKeptAndShared() {
        val referral = Screens.open(Screens.fromMore(R.id.tvReferral))
        val code = referral.findViewById<EditText>(R.id.edtReferralCode)
        // This is the driver's code before any edit.
        assertEquals("DANA1", code.text.toString())
        assertTrue(referral.findViewById<ImageView>(R.id.imvQRCode).drawable != null)

        referral.findViewById<View>(R.id.tvEdit).performClick()
        code.setText("AB")
        // Two characters keep Save disabled.
        assertTrue(!referral.findViewById<View>(R.id.tvSave).isEnabled) // too short
        code.setText("DANA77")
        referral.findViewById<View>(R.id.tvSave).performClick()
        assertTrue(Driver.until { Money.get("/dev/state").contains("\"referralCode\":\"DANA77\"") })
        // Once the save completes, the Edit button hides.
        assertTrue(Driver.until { !referral.findViewById<View>(R.id.tvEdit).isShown })

        referral.findViewById<View>(R.id.tvShare).performClick()
        var shared: Intent? = null
        // The intent is assigned inside the polled condition, so it is kept once a started
        // activity appears.
        assertTrue(Driver.until { shared = shadowOf(referral).nextStartedActivity; shared != null })
        // The started intent is a chooser. The shared text is in the intent it wraps under
        // EXTRA_INTENT.
        val text = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("code=DANA77"))

        // Opened again, the screen shows the new code.
        val again = Screens.open(Intent(referral, referral.javaClass))
        assertEquals("DANA77", again.findViewById<EditText>(R.id.edtReferralCode).text.toString())
    }

    @Test
    fun theHistoryListsRefereesAndTheirEarnings() {
        val referral = Screens.open(Screens.fromMore(R.id.tvReferral))
        Driver.useStandIn()
        // This trip's passenger is pax-2, so it counts toward the referral earnings.
        Money.dev("/dev/trips", """{"psg":"pax-2"}""")
        assertTrue(shadowOf(referral).clickMenuItem(R.id.actionHistory))
        val history = Screens.open(Driver.nextScreen(referral)!!)
        assertTrue(Driver.until { Money.shows(history, "Bea Traveller") })
        history.findViewById<View>(R.id.tvViewReport).performClick()
        val report = Screens.open(Driver.nextScreen(history)!!)
        report.findViewById<View>(R.id.btnView).performClick()
        val earnings = Screens.open(Driver.nextScreen(report)!!)
        // "1" is the single trip made above.
        assertTrue(Driver.until { Screens.text(earnings, R.id.tvTotalNumber) == "1" })
        assertTrue(Money.shows(earnings, "Bea Traveller"))
    }
}
