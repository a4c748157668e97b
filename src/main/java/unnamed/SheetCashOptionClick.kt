/*
 * Click handler that closes the bottom sheet and proceeds with payment, passing false where the
 * top-up option passes true.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class SheetCashOptionClick(
    val builder: BottomSheetDialog,
    val fragment: PaymentFragment
) :  Function1<View, Unit> {
    override operator fun invoke(it: View) {
        builder.cancel()
        proceedWithPaymentOf(fragment, false, getPaymentTypeOf(fragment))
    }
}
