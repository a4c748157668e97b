package unnamed

import android.app.Dialog
import android.widget.Button

/*
 * Entry points into PaymentFragment for its click and check listeners (PaymentConfirmClick,
 * FeeEditClick, TopUpClick, ...), which live in files of their own.
 */

fun getReceiptOf(fragment: PaymentFragment): Receipt? = fragment.receipt

fun getPaymentTypeOf(fragment: PaymentFragment): Int? = fragment.paymentType

fun getBookIdOf(fragment: PaymentFragment): String = fragment.bookId

fun getPendingAmountOf(fragment: PaymentFragment): Double? = fragment.pendingAmount

fun setPendingAmountOf(fragment: PaymentFragment, amount: Double?) {
    fragment.pendingAmount = amount
}

fun getHasCashPaymentOf(fragment: PaymentFragment): Boolean = fragment.hasCashPayment

fun getReturnChangeDialogOf(fragment: PaymentFragment): Dialog? = fragment.returnChangeDialog

fun getDisplayTotalOf(fragment: PaymentFragment): Double = fragment.getDisplayTotal()

fun topUpValueOf(fragment: PaymentFragment): Double = fragment.getTopUpValue()

fun getCollectedValueOf(fragment: PaymentFragment): Double = fragment.getCollectedValue()

/** Recomputes the subtotal and totals after a fee change; false when the total is over the payment limit. */
fun hasCashPaymentOf(fragment: PaymentFragment): Boolean = fragment.refreshSubTotal()

/** Completes with the amounts of the change dialogs: the cash received and what goes to the passenger's wallet. */
fun submitPaymentOf(
    fragment: PaymentFragment,
    testMode: Boolean,
    paymentType: Int?,
    awaitResponse: Boolean?,
    cashAmount: Double? = null,
    paxAmount: Double? = null
) = fragment.completeBook(testMode, paymentType, awaitResponse, cashAmount, paxAmount)

fun confirmPaymentOf(fragment: PaymentFragment, testMode: Boolean, paymentType: Int?, awaitResponse: Boolean?) =
    fragment.confirmPayment(testMode, paymentType, awaitResponse)

/** Goes on with the payment after an option of the payment-failed sheet (cash, partial, retry). */
fun proceedWithPaymentOf(fragment: PaymentFragment, testMode: Boolean, paymentType: Int?) =
    fragment.confirmPayment(testMode, paymentType)

fun showExcessDialogOf(fragment: PaymentFragment, topUp: Double, min: Double, max: Double) =
    fragment.showExcessDialog(topUp, min, max)

fun showReturnChangeOf(fragment: PaymentFragment, testMode: Boolean, paymentType: Int?, receivedAmount: Double?) =
    fragment.showReturnChangeDialog(testMode, paymentType, receivedAmount)

fun showSosDialogOf(fragment: PaymentFragment) = fragment.showSosDialog()

/** Restarts the 30 s countdown of the payment-failed sheet; btnNo shows the seconds left. */
fun resetPaymentButtonsOf(
    fragment: PaymentFragment, btnYes: Button?, btnNo: Button?, btnPartial: Button?,
    btnCash: Button?, btnReSend: Button?, btnTopUp: Button?
) = fragment.startPaymentCountdown(btnYes, btnNo, btnPartial, btnCash, btnReSend, btnTopUp)

fun applyPaymentButtonsOf(
    fragment: PaymentFragment, btnYes: Button, btnReSend: Button, btnNo: Button, btnPartial: Button?,
    btnCash: Button?, btnTopUp: Button?, book: Book, returnCode: Int, response: PaymentResponse
) = fragment.applyPaymentButtons(btnYes, btnReSend, btnNo, btnPartial, btnCash, btnTopUp, book, returnCode, response)
