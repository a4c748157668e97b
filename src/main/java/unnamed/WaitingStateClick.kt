/*
 * Click handler that puts the payment panel into a waiting state and asks the view model to resend
 * the payment request. It disables or hides the action buttons and displays the waiting text. It
 * shows the cash button, disabled, only when the fragment has a cash payment. It then resets the
 * buttons through the fragment before resending.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.mivitra.coastcabdriver.R

class WaitingStateClick(
    val btnNo: Button,
    val btnPartial: Button,
    val btnTopUp: Button,
    val btnYes: Button,
    val tvMsg: TextView,
    val btnReSend: Button,
    val fragment: PaymentFragment,
    val btnCash: Button,
    val tvWaiting: TextView,
    val book: Book,
    val returnCode: Int
) :  Function1<View, Unit> {
    override operator fun invoke(it: View) {
        btnNo.setEnabled(false)
        btnPartial.setEnabled(false)
        btnTopUp.setEnabled(false)
        ViewUtils.hide(btnYes)
        ViewUtils.hide(tvMsg)
        ViewUtils.hide(btnReSend)
        if (getHasCashPaymentOf(fragment)) {
            btnCash.setEnabled(false)
            ViewUtils.show(btnCash)
        }
        tvWaiting.setText(R.string.waiting_for_change_payment)
        ViewUtils.show(tvWaiting)
        resetPaymentButtonsOf(
            fragment, btnYes, btnNo, btnPartial, btnCash, btnReSend,
            btnTopUp
        )
        val fareTotal: Double = getDisplayTotalOf(fragment)
        val bookingVM: BooksViewModel = fragment.viewModel!!
        // The fare total and the receipt's authorised amount (zero when there is no receipt) are
        // both rounded for the booking's currency before sending.
        bookingVM.resendPayment(
            getBookIdOf(fragment), book.psgUserId, returnCode, NumberUtils.roundNumber(
                book.currencyISO,
                fareTotal
            ), NumberUtils.roundNumber(book.currencyISO, getReceiptOf(fragment)?.authAmount ?: 0.0)
        )
    }
}
