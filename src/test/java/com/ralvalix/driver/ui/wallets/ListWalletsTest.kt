/*
 * Checks two ways into the wallets overview. A credit-type deep link, after a seeded balance of
 * 25, must show that balance and then start CreditWalletActivity. The More tab's wallet entry must
 * carry the fetched CashWalletData as an extra, with a credit value of 50.0, and the screen must
 * show it as 50.00.
 */
package com.ralvalix.driver.ui.wallets

import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver
import testsupport.Screens
import unnamed.CashWalletData

/** The wallet deep link, or the More tab's wallet entry, opens the wallets overview with the back end's balances. */
@RunWith(RobolectricTestRunner::class)
class ListWalletsTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun theWalletDeepLinkShowsTheBalancesAndOpensTheCreditWallet() {
        val wallets = Money.fromMain("coastcabd://wallet?type=credit") { Money.dev("/dev/wallet", """{"wallet":"credit","balance":25,"reason":"Fleet bonus"}""") }
        val balance = wallets.findViewById<TextView>(R.id.tvCreditBalance)
        // The failure message prints the shown balance and any dialog text, so a missing balance
        // can be told apart from an error.
        assertTrue("balance shown: ${balance.text} ${Money.dialogText()}", Driver.until { balance.text.contains("25") })
        assertEquals(CreditWalletActivity::class.java.name, Money.next(wallets)?.component?.className)
    }

    @Test
    fun theMoreTabsWalletEntryOpensTheWalletsWithTheBalancesItFetched() {
        val intent = Screens.fromMore(R.id.imgWallet)
        val fetched = intent.getSerializableExtra("WalletBalanceResponse") as CashWalletData
        // A delta of 0.0 demands exactly 50.0 in the balance carried by the intent.
        assertEquals(50.0, fetched.response!!.creditWallet!!.creditWallet!!.value, 0.0)
        val balance = Screens.open(intent).findViewById<TextView>(R.id.tvCreditBalance)
        assertTrue(Driver.until { balance.text.contains("50.00") })
    }
}
