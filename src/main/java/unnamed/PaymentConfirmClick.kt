/*
 * Click handler that submits a non-partial payment of the fragment's pending amount and then
 * cancels any open return-change dialog.
 */
package unnamed

import android.app.Dialog
import android.view.View

class PaymentConfirmClick(
    val paymentType: Int?,
    val fragment: PaymentFragment
) :  Function1<View, Unit> {
    override operator fun invoke(it: View) {
        // For type 1 the pending amount is sent as the cash amount; for null or any other type it
        // is sent as the pax amount.
        if (paymentType != null && paymentType == 1) submitPaymentOf(
            fragment,
            false,
            paymentType,
            false,
            cashAmount = getPendingAmountOf(fragment)
        ) else submitPaymentOf(
            fragment,
            false,
            paymentType,
            false,
            paxAmount = getPendingAmountOf(
                fragment
            )
        )
        val dialog: Dialog? = getReturnChangeDialogOf(fragment)
        if (dialog != null) {
            dialog.cancel()
        }
    }
}
