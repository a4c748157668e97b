package com.ralvalix.driver.ui.wallets

import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver
import testsupport.Screens

/** The credit wallet shows its balance; its history lists the fleet's balance edit. */
@RunWith(RobolectricTestRunner::class)
class CreditWalletTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theCreditWalletShowsItsBalanceAndHistory() {
        // The balance edit runs in fromMain's before block, after sign-in but before the main
        // screen starts, so the list's first load already shows 40.
        val wallets = Money.fromMain("coastcabd://wallet") { Money.dev("/dev/wallet", """{"wallet":"credit","balance":40,"reason":"Fleet bonus"}""") }
        assertTrue(Driver.until { Money.shows(wallets, "40") })
        wallets.findViewById<android.view.View>(R.id.viewCreditWallet).performClick()
        val credit = Money.open(Money.next(wallets))
        assertTrue(Driver.until { Money.shows(credit, "40") })
        credit.findViewById<android.view.View>(R.id.tvTransactionHistory).performClick()
        val history = Money.open(Money.next(credit))
        // The history row shows the reason posted with the balance edit.
        assertTrue(Driver.until { Money.shows(history, "Fleet bonus") })
    }
}
