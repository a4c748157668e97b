/*
 * Click handler that submits the payment with the stored partial flag and payment type, then
 * cancels the return-change dialog if one is open.
 */
package unnamed

import android.app.Dialog
import android.view.View

class PartialPaymentClick(
    val paymentType: Int?,
    val fragment: PaymentFragment,
    val partial: Boolean,
    val paxAmount: Double?
) :  Function1<View, Unit> {
    override operator fun invoke(it: View) {
        // The pax amount is passed for null and every type except 1; for type 1 it is left to the
        // submit call's default.
        if (paymentType == null || paymentType != 1) submitPaymentOf(
            fragment,
            partial,
            paymentType,
            false,
            paxAmount = paxAmount
        ) else submitPaymentOf(fragment, partial, paymentType, false)
        val dialog: Dialog? = getReturnChangeDialogOf(fragment)
        if (dialog != null) {
            dialog.cancel()
        }
    }
}
