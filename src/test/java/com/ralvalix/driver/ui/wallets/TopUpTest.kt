/*
 * Drives the credit wallet's top-up screen from a deep link, picks a quick amount and checks three
 * things: the bonus text, that confirming stays off, and that the server's credit balance is left
 * as seeded.
 */
package com.ralvalix.driver.ui.wallets

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver
import testsupport.Screens

/** Top up own balance: the fleet's quick amounts and bonus show; with no card gateway nothing can be charged. */
@RunWith(RobolectricTestRunner::class)
class TopUpTest {

    /**
     * Stops the server and clears the app's static state, so each test begins from the seed.
     */
    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun aQuickAmountShowsTheFleetsBonusButNoChargeIsPossibleWithoutACard() {
        val wallets = Money.fromMain("coastcabd://wallet?type=credit") { Money.dev("/dev/wallet", """{"wallet":"credit","balance":20}""") }
        val credit = Money.open(Money.next(wallets))
        credit.findViewById<View>(R.id.tvTopUp).performClick()
        val topUp = Money.open(Money.next(credit))
        val quick = topUp.findViewById<LinearLayout>(R.id.llDefaultValue)
        // Quick amounts arrive over the network, so the test polls for up to 30 s until all four
        // buttons are there.
        assertTrue(Driver.until { quick.childCount == 4 })
        (0 until 4).map { quick.getChildAt(it) as Button }.first { it.text == "50" }.performClick()
        assertEquals("50", topUp.findViewById<EditText>(R.id.edtAmount).text.toString())
        assertTrue(Driver.until { Money.shows(topUp, "2.50") })
        assertFalse(topUp.findViewById<View>(R.id.btnConfirm).isEnabled)
        // Still 20, the balance seeded at sign-in, so nothing was charged.
        assertTrue(Money.get("/dev/state").contains("\"credit\":20"))
    }
}
