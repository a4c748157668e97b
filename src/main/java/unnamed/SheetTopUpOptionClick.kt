/*
 * Click handler that closes the bottom sheet and proceeds with payment, passing true and the
 * fragment's current payment type.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class SheetTopUpOptionClick(
    val builder: BottomSheetDialog,
    val fragment: PaymentFragment
) :  Function1<View, Unit> {
    override operator fun invoke(it: View) {
        builder.cancel()
        proceedWithPaymentOf(fragment, true, getPaymentTypeOf(fragment))
    }
}
