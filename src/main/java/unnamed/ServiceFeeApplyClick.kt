/*
 * Click handler that totals the fees of the active services, stores the list and the total,
 * updates the label and then closes the dialog.
 */
package unnamed

import android.view.View
import com.mivitra.lib.ui.TextView

class ServiceFeeApplyClick (
    val services: java.util.ArrayList<BookService>,
    val fragment: PaymentFragment,
    val receipt: Receipt,
    val alterDialog: androidx.appcompat.app.AlertDialog
) :  Function1<View, Unit> {
    override operator fun invoke(view: View) {
        val activeServices: List<BookService> = services.filter(BookService::active)
        // Example: active fees of 2.5 and 4.0, plus one inactive service at 3.0, give a total of
        // 6.5.
        var totalFees = 0.0
        for (service in activeServices) {
            totalFees += service.fee
        }
        // The full list is handed to the fragment, inactive entries included.
        fragment.setBookServices(services)
        receipt.serviceFee = totalFees
        // Throws if the fragment has no view or the label is missing, because of the non-null
        // assertion.
        fragment.view?.findViewById<TextView>(ViewIds.tvAddServices)!!
            .text = NumberUtils.roundNumber(
            receipt.currencyISO,
            receipt.serviceFee
        )
        hasCashPaymentOf(fragment)
        alterDialog.cancel()
    }
}
