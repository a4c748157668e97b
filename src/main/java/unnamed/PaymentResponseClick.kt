/*
 * Click handler that uses the payment response's cache flag to choose between confirming the
 * payment at once and rebuilding the payment buttons.
 */
package unnamed

import android.view.View
import android.widget.Button

class PaymentResponseClick(
    val paymentResponse: PaymentResponse,
    val fragment: PaymentFragment,
    val btnYes: Button,
    val btnReSend: Button,
    val btnNo: Button,
    val btnPartial: Button,
    val btnCash: Button,
    val btnTopUp: Button,
    val book: Book,
    val returnCode: Int
) :  Function1<View, Unit> {
    override operator fun invoke(view: View) {
        // Only an explicit false confirms. A true or null flag, or a missing response, falls
        // through to rebuilding the buttons from the stored response and return code.
        if (paymentResponse.getResponse()?.cache == false) {
            confirmPaymentOf(
                fragment,
                false,
                getPaymentTypeOf(fragment),
                false
            )
        } else {
            applyPaymentButtonsOf(
                fragment,
                btnYes,
                btnReSend,
                btnNo,
                btnPartial,
                btnCash,
                btnTopUp,
                book,
                returnCode,
                paymentResponse
            )
        }
    }
}
