/*
 * Walks the customer top-up screen from the credit wallet: an unknown phone gets the not-found
 * dialog, a known phone gets a confirmation naming the passenger, and confirming closes the screen
 * and takes the amount from the driver's credit.
 */
package com.ralvalix.driver.ui.wallets

import android.widget.EditText
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver
import testsupport.Screens

/** The driver sells credit to a passenger found by phone (an unknown phone is told); after confirming, the screen closes. */
@RunWith(RobolectricTestRunner::class)
class TopupCustomerTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theDriverTopsUpAPassengerFoundByPhoneAndAnUnknownPhoneIsTold() {
        // The seeded balance of 50 is posted after sign-in has started the server and before the
        // main screen opens.
        val wallets = Money.fromMain("coastcabd://wallet?type=credit") { Money.dev("/dev/wallet", """{"wallet":"credit","balance":50}""") }
        val credit = Money.open(Money.next(wallets))
        credit.findViewById<android.view.View>(R.id.tvTopUpCustomer).performClick()
        val topUp = Money.open(Money.next(credit))
        val confirm = topUp.findViewById<android.view.View>(R.id.btnConfirm)
        assertTrue(Driver.until { Screens.text(topUp, R.id.tvCountryCode) == "+1" }) // the fleet's country
        topUp.findViewById<EditText>(R.id.edtPhoneNumber).setText("9000000999")
        topUp.findViewById<EditText>(R.id.edtAmount).setText(".") // not yet a number: nothing to confirm
        assertFalse(confirm.isEnabled)
        topUp.findViewById<EditText>(R.id.edtAmount).setText("10")
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        assertTrue(Driver.until { Money.dialogText() == topUp.getString(R.string.im_customer_not_found) })
        // Dismisses the not-found dialog with its positive button, so the next attempt can show a
        // dialog of its own.
        Money.confirm()
        topUp.findViewById<EditText>(R.id.edtPhoneNumber).setText("9000000101")
        confirm.performClick()
        // Polled, because the passenger's name comes from the lookup answer and not from the typed
        // number.
        assertTrue(Driver.until { Money.dialogText().contains("Alex") })
        assertTrue(Money.dialogText().endsWith(" +1(900) 000-0101")) // the whole number the stand-in found
        Money.confirm()
        assertTrue(Driver.until { topUp.isFinishing })
        // The 50 seeded minus the 10 sold leaves 40 credit on the server.
        assertTrue(Money.get("/dev/state").contains("\"credit\":40"))
    }
}
