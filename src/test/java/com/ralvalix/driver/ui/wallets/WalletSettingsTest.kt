/*
 * Checks two wallet settings from the fleet: the cash wallet shows its seeded balance with the
 * transfer entry, and the customer top-up hint carries the fleet's limit.
 */
package com.ralvalix.driver.ui.wallets

import android.view.View
import android.widget.EditText
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver

/** The fleet's wallet settings from the login answer: the cash wallet's transfer and the customer top-up limit. */
@RunWith(RobolectricTestRunner::class)
class WalletSettingsTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theCashWalletShowsItsBalanceAndOffersTheTransfer() {
        val wallets = Money.fromMain("coastcabd://wallet?type=cash") { Money.dev("/dev/wallet", """{"wallet":"cash","balance":130}""") }
        val cash = Money.open(Money.next(wallets))
        // The 130 seeded shows as 130.00, with two decimals.
        assertTrue(Driver.until { Money.shows(cash, "130.00") })
        assertTrue(cash.findViewById<View>(R.id.tvTransferToAccount).isShown)
    }

    @Test
    fun aCustomerTopUpIsCappedByTheFleetsLimit() {
        // Started before sign-in so that the POST below has a server address; sign-in then reuses
        // the running server, so the balance of 250 survives.
        Driver.useStandIn()
        Money.dev("/dev/wallet", """{"wallet":"credit","balance":250}""")
        val wallets = Money.fromMain("coastcabd://wallet?type=credit")
        val credit = Money.open(Money.next(wallets))
        credit.findViewById<View>(R.id.tvTopUpCustomer).performClick()
        val topUp = Money.open(Money.next(credit))
        // The amount field's hint names the limit, 100.00 here, which is below the 250 balance.
        assertTrue(Driver.until { topUp.findViewById<EditText>(R.id.edtAmount).hint?.contains("100.00") == true })
        topUp.findViewById<EditText>(R.id.edtPhoneNumber).setText("9000000101")
        topUp.findViewById<EditText>(R.id.edtAmount).setText("10")
        // 10 is within the limit.
        assertTrue(topUp.findViewById<View>(R.id.btnConfirm).isEnabled)
    }
}
