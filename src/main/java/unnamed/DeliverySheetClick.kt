/*
 * Click handler that closes the bottom sheet first and then proceeds with payment, choosing the
 * payment type from the booking's delivery info.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class DeliverySheetClick(
    val builder: BottomSheetDialog,
    val fragment: PaymentFragment,
    val book: Book
) :  Function1<View, Unit> {
    override operator fun invoke(it: View) {
        builder.cancel()
        val deliveryInfo: DeliveryInfo? = book.deliveryInfo
        // Type 17 is used only when delivery info exists and its shop-for-you flag is false;
        // missing info, or a flag that is true or null, gives 1.
        proceedWithPaymentOf(
            fragment,
            false,
            if (deliveryInfo != null && deliveryInfo.isShopForYou == false) 17 else 1
        )
    }
}
