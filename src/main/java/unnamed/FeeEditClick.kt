/*
 * Click handler that writes an edited fee into the fragment's receipt, saves the receipt and shows
 * the rounded value. The fee type picks which receipt field receives the number. The receipt is
 * then saved through the view model and the label is updated. The dialog closes only when the
 * fragment reports a cash payment.
 */
package unnamed

import android.view.View
import android.widget.EditText
import android.widget.TextView

class FeeEditClick(
    val edtOtherFee: EditText,
    val type: PaymentFragment.FeeType,
    val fragment: PaymentFragment,
    val tvValue: TextView,
    val dialog: androidx.appcompat.app.AlertDialog
) :  Function1<View, Unit> {
    override operator fun invoke(it: View) {
        // Input that does not parse, such as empty text or ".", returns before anything changes
        // and leaves the dialog open.
        val value: Double = edtOtherFee.getText().toString().toDoubleOrNull() ?: return
        when (type) {
            PaymentFragment.FeeType.BASIC -> getReceiptOf(fragment)!!.fare = value
            PaymentFragment.FeeType.TOLL -> getReceiptOf(fragment)!!.tollFee = value
            PaymentFragment.FeeType.TIP -> getReceiptOf(fragment)!!.tipEdit = value
            PaymentFragment.FeeType.TAX -> getReceiptOf(fragment)!!.taxEdit = value
            PaymentFragment.FeeType.OTHER -> getReceiptOf(fragment)!!.otherFees = value
            else -> {}
        }
        val isCash: Boolean = hasCashPaymentOf(fragment)
        val bookingVM: BooksViewModel = fragment.viewModel!!
        bookingVM.saveReceipt(getReceiptOf(fragment)!!)
        tvValue.setText(NumberUtils.roundNumber(getReceiptOf(fragment)!!.currencyISO, value))
        if (isCash) {
            dialog.cancel()
        }
    }
}
