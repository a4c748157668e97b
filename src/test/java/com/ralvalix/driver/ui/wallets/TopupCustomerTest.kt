package com.ralvalix.driver.ui.wallets

import android.widget.EditText
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver
import testsupport.Screens

/** Job 38: the driver sells credit to a passenger found by phone; after confirming, the screen closes. */
@RunWith(RobolectricTestRunner::class)
class TopupCustomerTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theDriverTopsUpAPassengerFoundByPhone() {
        val wallets = Money.fromMain("coastcabd://wallet?type=credit") { Money.dev("/dev/wallet", """{"wallet":"credit","balance":50}""") }
        val credit = Money.open(Money.next(wallets))
        credit.findViewById<android.view.View>(R.id.tvTopUpCustomer).performClick()
        val topUp = Money.open(Money.next(credit))
        topUp.findViewById<EditText>(R.id.edtPhoneNumber).setText("9000000101")
        topUp.findViewById<EditText>(R.id.edtAmount).setText("10")
        topUp.findViewById<android.view.View>(R.id.btnConfirm).performClick()
        assertTrue(Driver.until { Money.dialogText().contains("Alex") })
        Money.confirm()
        assertTrue(Driver.until { topUp.isFinishing })
        assertTrue(Money.get("/dev/state").contains("\"credit\":40"))
    }
}
