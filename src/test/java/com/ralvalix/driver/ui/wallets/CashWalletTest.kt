package com.ralvalix.driver.ui.wallets

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.mivitra.coastcabdriver.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Driver

/** The cash wallet's balance and transfers out of it to the credit wallet and the bank. */
@RunWith(RobolectricTestRunner::class)
class CashWalletTest {

    @After
    fun clear() = Driver.clearSettings()

    private var bookId = ""

    /** A wallet-paid trip (its earning) and a fleet edit of 20 fill the cash wallet, then the deep link opens it. */
    private fun cashWallet(): Activity {
        val wallets = Money.fromMain("coastcabd://wallet?type=cash") {
            bookId = JSONObject(Money.dev("/dev/trips", """{"paymentType":13}""")).getString("bookId")
            Money.dev("/dev/wallet", """{"wallet":"cash","amount":20,"reason":"Fleet bonus"}""")
        }
        return Money.open(Money.next(wallets))
    }

    private fun cash(): Double = Regex("\"cash\":([\\d.]+)").find(Money.get("/dev/state"))!!.groupValues[1].toDouble()
    private fun credit(): Double = Regex("\"credit\":([\\d.]+)").find(Money.get("/dev/state"))!!.groupValues[1].toDouble()

    @Test
    fun transfersMoveTheMoneyToTheCreditWalletAndToTheBank() {
        val wallet = cashWallet()
        Money.dev("/dev/bank", """{"accountName":"Dana Driver","bankNumber":"123454931"}""")
        // the trip's fare follows the driver's last fix at pick-up: the screen shows the stand-in's balance
        val start = cash()
        assertTrue(Driver.until { Money.shows(wallet, String.format(java.util.Locale.US, "%.2f", start)) })
        val before = credit()

        wallet.findViewById<View>(R.id.tvTransferToAccount).performClick()
        var transfer = Money.open(Money.next(wallet))
        val confirm = { transfer.findViewById<View>(R.id.btnConfirm) }
        transfer.findViewById<View>(R.id.ctlCreditWallet).performClick()
        assertFalse(confirm().isEnabled) // no amount yet
        transfer.findViewById<EditText>(R.id.edtAmount).setText("5")
        assertTrue(confirm().isEnabled)
        confirm().performClick()
        assertTrue(Driver.until { transfer.isFinishing })
        assertEquals(start - 5, cash(), 0.001)
        assertEquals(before + 5, credit(), 0.001)

        wallet.findViewById<View>(R.id.tvTransferToAccount).performClick()
        transfer = Money.open(Money.next(wallet))
        assertTrue(Driver.until { Money.shows(transfer, "4931") })
        transfer.findViewById<View>(R.id.ctlBanking).performClick()
        transfer.findViewById<EditText>(R.id.edtAmount).setText("15")
        confirm().performClick()
        assertTrue(Driver.until { transfer.isFinishing })
        assertEquals(start - 20, cash(), 0.001)
    }
}
