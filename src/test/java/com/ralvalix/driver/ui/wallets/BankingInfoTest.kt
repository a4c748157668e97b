/*
 * Opens banking information from the More page, fills every field shown and saves, then reopens
 * the screen to find the account verified. The open lambda clicks tvBanking on the MoreFragment
 * and opens the intent main started, so it can be called twice to get a fresh screen. Saving must
 * show save_bank_success. Confirming that closes the screen, and /dev/state must then hold a bank
 * value ending in the account number's last four digits, 4931.
 */
package com.ralvalix.driver.ui.wallets

import android.app.Activity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import com.mivitra.coastcabdriver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Driver
import testsupport.Screens
import unnamed.Header
import unnamed.MoreFragment

/** The payout bank account, entered from More's banking information (the fleet's form hides the owner question). */
@RunWith(RobolectricTestRunner::class)
class BankingInfoTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun aNewBankAccountSavesAndThenShowsVerified() {
        val main = Screens.main()
        val open = {
            Screens.page<MoreFragment>(main).requireView().findViewById<View>(R.id.tvBanking).performClick()
            Screens.open(Driver.nextScreen(main)!!)
        }
        var banking = open()
        // The menu is read again on each call because banking is later reassigned to the reopened
        // screen.
        val menu = { banking.findViewById<Header>(R.id.header).getToolBar().menu }
        // The fleet's form has come: its banks are offered.
        assertTrue(Screens.until { banking.findViewById<AutoCompleteTextView>(R.id.edtBranchName).adapter?.count == 2 && menu().findItem(R.id.actionSave)?.isVisible == true })
        type(banking, R.id.edtAccName, "Dana Driver")
        type(banking, R.id.edtBankName, "Demo National Bank")
        type(banking, R.id.edtBranchName, "Harbour Savings")
        type(banking, R.id.edtAccNumber, "000123454931")
        type(banking, R.id.edtAddress, "1 Quay Road")
        assertTrue(menu().findItem(R.id.actionSave).isEnabled)
        menu().performIdentifierAction(R.id.actionSave, 0)
        assertTrue(Driver.until { Money.dialogText() == banking.getString(R.string.save_bank_success) })
        Money.confirm()
        assertTrue(Driver.until { banking.isFinishing })
        // The pattern allows anything before 4931 inside the bank string, so a masked or shortened
        // number still matches.
        assertTrue(Regex("\"bank\":\"[^\"]*4931\"").containsMatchIn(Money.get("/dev/state")))

        banking = open()
        // The status view is polled until it is shown, because the verified state arrives after
        // the screen opens.
        assertTrue(Driver.until { Screens.shown(banking, R.id.tvStatus) })
        assertEquals(banking.getString(R.string.verified), Screens.text(banking, R.id.tvStatus))
    }

    private fun type(screen: Activity, id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)
}
