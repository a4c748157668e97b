/*
 * Click handler that checks a typed top-up amount against a minimum and a maximum and then routes
 * the payment. A value out of range shows a formatted message and keeps the dialog open. A valid
 * value closes the dialog and then either records a pending amount or submits directly, depending
 * on the view model's register-trip flag.
 */
package unnamed

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.mivitra.coastcabdriver.R

class TopUpClick(
    val edtAmount: EditText,
    val min: Double,
    val activity: FragmentActivity,
    val fragment: PaymentFragment,
    val maxTopUp: Double,
    val dialog: androidx.appcompat.app.AlertDialog,
    val total: Double,
    val paxBalance: Double
) :  Function1<View, Unit> {
    override operator fun invoke(it: View) {
        if (edtAmount.getText().length > 0 && edtAmount.getText().toString() != ".") {
            val value: Double = edtAmount.getText().toString().toDouble()
            // Both limit checks return early and leave the dialog open, so the amount can be
            // corrected.
            if (value < min) {
                val message: String = fragment.getString(
                    R.string.min_must_be,
                    NumberUtils.roundNumber(getReceiptOf(fragment)?.currencyISO, min)
                )
                ViewUtils.showMessage(activity, message, true)
                return
            } else if (value > maxTopUp) {
                val message: String = fragment.getString(
                    R.string.max_must_be,
                    NumberUtils.roundNumber(getReceiptOf(fragment)?.currencyISO, maxTopUp)
                )
                ViewUtils.showMessage(activity, message, true)
                return
            } else {
                dialog.cancel()
                val bookingVM: BooksViewModel = fragment.viewModel!!
                // Only an explicit false takes this branch. True or null submits directly instead:
                // for type 1 the pax amount is the total minus the pax balance (for example, 50 −
                // 20 = 30) whatever was typed, and for other types it is the typed value.
                if (bookingVM.isRegisterTrip == false) {
                    setPendingAmountOf(fragment, value)
                    // Shows the return-change dialog when the pending amount is null or differs
                    // from min, and submits otherwise. For example, with a min of 10, a pending
                    // amount of 12 opens the dialog and a pending amount of 10 submits the value.
                    if (getPendingAmountOf(fragment) == null || min != getPendingAmountOf(
                            fragment
                        )
                    ) showReturnChangeOf(
                        fragment,
                        false,
                        getPaymentTypeOf(fragment),
                        min
                    ) else submitPaymentOf(
                        fragment,
                        false,
                        getPaymentTypeOf(fragment),
                        false,
                        paxAmount = value
                    )
                } else if (getPaymentTypeOf(fragment) != null && getPaymentTypeOf(fragment) == 1) submitPaymentOf(
                    fragment,
                    false,
                    getPaymentTypeOf(fragment),
                    false,
                    paxAmount = total - paxBalance
                ) else submitPaymentOf(
                    fragment,
                    false,
                    getPaymentTypeOf(fragment),
                    false,
                    paxAmount = value
                )
            }
        }
    }
}
