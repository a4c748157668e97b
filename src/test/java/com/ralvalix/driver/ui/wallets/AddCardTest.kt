package com.ralvalix.driver.ui.wallets

import android.widget.EditText
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.card.AddCardActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Driver
import testsupport.Screens
import unnamed.CardData

/** Job 37: adding a card with no card gateway set up (the billing stand-in) is refused with the code's own message. */
@RunWith(RobolectricTestRunner::class)
class AddCardTest {

    @After
    fun clear() = Driver.clearSettings()

    @Test
    fun aTypedCardIsRefusedWhileNoGatewayIsSetUp() {
        Driver.useStandIn()
        Money.dev("/dev/fleet", """{"settings":{"stripeKeys":null,"gatewayConfig":null}}""")
        Driver.signIn()!!
        // The intent the top-up screen builds when no payment config has arrived.
        val card = Money.open(AddCardActivity.createIntent(RuntimeEnvironment.getApplication(), CardData().apply { type = 1 }))
        card.findViewById<EditText>(R.id.edtCardHolder).setText("Dan Driver")
        card.findViewById<EditText>(R.id.edtCardNumber).setText("4242424242424242")
        card.findViewById<EditText>(R.id.edtExpDate).setText("1230")
        card.findViewById<EditText>(R.id.edtCVV).setText("123")
        assertTrue(shadowOf(card).clickMenuItem(R.id.actionSave))
        assertTrue(Driver.until { Money.dialogText() == card.getString(R.string.error_415) })
        assertEquals(false, card.isFinishing)
    }
}
