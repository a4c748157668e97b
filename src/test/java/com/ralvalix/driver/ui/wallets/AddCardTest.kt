package com.ralvalix.driver.ui.wallets

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.card.AddCardActivity
import com.stripe.android.Stripe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Driver
import testsupport.Screens
import unnamed.CardData
import unnamed.Header
import java.time.Duration

/** Adding and deleting a card; the card gateway is a billing service, whose stand-in declines unless this test sets it to accept. */
@RunWith(RobolectricTestRunner::class)
class AddCardTest {

    @After
    fun clear() {
        Stripe.acceptCardsForTests(false)
        Driver.clearSettings()
    }

    @Test
    fun aTypedCardIsRefusedWhileNoGatewayIsSetUp() {
        Driver.useStandIn()
        // Both payment settings are cleared at the fleet before signing in, which is the setup
        // that leads to the error_415 refusal below.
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

    @Test
    fun theGatewaysRefusalShowsAndACardItAcceptsIsStoredAndListedOnTopUp() {
        val topUp = Money.topUp()
        topUp.findViewById<View>(R.id.tvAddNewCard).performClick()
        val adding = Money.next(topUp)!!
        val card = Money.open(adding)
        card.findViewById<EditText>(R.id.edtCardHolder).setText("Dan Driver")
        card.findViewById<EditText>(R.id.edtCardNumber).setText("5555555555554444")
        "1230".forEach { card.findViewById<EditText>(R.id.edtExpDate).append(it.toString()) } // typed
        card.findViewById<EditText>(R.id.edtCVV).setText("123")
        val menu = card.findViewById<Header>(R.id.header).getToolBar().menu
        // Save is polled until it is enabled before the menu action is fired, so the click is not
        // made on a disabled item.
        assertTrue(Screens.until { menu.findItem(R.id.actionSave)?.isEnabled == true })
        menu.performIdentifierAction(R.id.actionSave, 0)
        assertTrue(Driver.until { Money.dialogText() == "Your card was declined." })
        // A declined card must neither close the screen nor reach the server state, where saved
        // cards appear as XXXX plus their last four digits (here XXXX4444).
        assertFalse(card.isFinishing || Money.get("/dev/state").contains("XXXX4444"))

        // The decline dialog is dismissed first so the next save starts with no dialog showing.
        Money.dialog()!!.dismiss()
        Stripe.acceptCardsForTests(true)
        menu.performIdentifierAction(R.id.actionSave, 0)
        assertTrue(Driver.until { card.isFinishing })
        // The card screen's result code and intent are passed to top-up with receiveResult; this
        // is how top-up learns of the new card in this test.
        shadowOf(topUp).receiveResult(adding, shadowOf(card).resultCode, shadowOf(card).resultIntent)
        val list = topUp.findViewById<RecyclerView>(R.id.lvPaymentMethods)
        // Measure and layout run inside the polled block so that rows bound after each poll have
        // views whose text can be read.
        assertTrue(Driver.until { list.measure(0, 0); list.layout(0, 0, 480, 2000); Money.texts(list).any { it.endsWith("4444") } })
        assertTrue(Money.get("/dev/state").contains("XXXX4444"))
    }

    @Test
    fun aSavedCardIsDeletedFromTheSheetWhenNoneWasChosen() {
        val topUp = Money.topUp()
        val icon = topUp.findViewById<View>(R.id.imvCardType)
        val list = topUp.findViewById<RecyclerView>(R.id.lvPaymentMethods)
        val rows = { list.measure(0, 0); list.layout(0, 0, 480, 2000); Money.texts(list) }
        // A condition that is never true makes until wait out its whole span of 3.
        Screens.until(3) { false } // the payment entries come
        icon.performClick() // the sheet opens
        assertEquals(listOf("*4242", "GCash"), rows())

        // A long press picks the card for deletion; a tap on the wallet, which cannot be deleted, adds nothing.
        val card = list.getChildAt(0)
        // The centre of the first row, in the list's coordinates, so that both touch events land
        // on the card.
        val (x, y) = card.left + card.width / 2f to card.top + card.height / 2f
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        // Both the one-second idle and the 1000 ms event time of ACTION_UP exceed the platform's
        // long-press timeout, so the gesture counts as a long press rather than a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0))
        // Row 1 is the GCash wallet; this tap must leave the deletion choice unchanged, so only
        // the card is removed.
        Money.tap(list, 1)
        assertTrue(shadowOf(topUp).clickMenuItem(R.id.actionDelete))
        assertTrue(Driver.until { !Money.get("/dev/state").contains("XXXX4242") })
        assertTrue(Screens.until { rows() == listOf("GCash") })
    }

    @Test
    fun aCardPickedInTheSheetOpenedAgainIsNotMarkedForDeletion() {
        val topUp = Money.topUp()
        val icon = topUp.findViewById<View>(R.id.imvCardType)
        val list = topUp.findViewById<RecyclerView>(R.id.lvPaymentMethods)
        Screens.until(3) { false } // the payment entries come
        icon.performClick() // the sheet opens, is closed with back, and opens again
        // Back closes the sheet without picking anything; the second open must start with no card
        // marked.
        topUp.onBackPressed()
        icon.performClick()
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        Money.tap(list, 0)
        Screens.until(1) { false } // longer than a long press
        assertTrue(Screens.text(topUp, R.id.tvCardMask).endsWith("4242"))
        // A plain tap selects the card and shows its mask, but the delete action must stay hidden
        // because nothing was long-pressed.
        assertFalse(shadowOf(topUp).optionsMenu.findItem(R.id.actionDelete).isVisible)
    }
}
