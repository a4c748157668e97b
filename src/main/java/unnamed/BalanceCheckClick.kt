/*
 * Click handler that checks the balances before opening the excess dialog. It reads the driver and
 * pax balances from the payment response, using zero for missing values. It then compares the
 * amount due with the largest allowed change. If that change covers the amount due, it opens the
 * excess dialog; otherwise it shows one of two error messages.
 */
package unnamed

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.mivitra.coastcabdriver.R

class BalanceCheckClick(
    val paymentResponse: PaymentResponse,
    val fragment: PaymentFragment,
    val activity: FragmentActivity
) :  Function1<View, Unit> {
    override operator fun invoke(it: View) {
        val balance = paymentResponse.getResponse()
        val driverBalance: Double = balance?.getDriverBalance() ?: 0.0
        val paxBalance: Double = balance?.getPaxBalance() ?: 0.0
        val topUpValue: Double = topUpValueOf(fragment)
        val collectedValue: Double = getCollectedValueOf(fragment)
        val total: Double = getDisplayTotalOf(fragment)
        // Example: a total of 50 and a pax balance of 20 give a due of 30. A negative due shows
        // neither a dialog nor a message.
        val due = total - paxBalance
        // Largest change the driver can give, capped at the top-up limit
        val maxChangeValid = (driverBalance - collectedValue - 0.1).coerceAtMost(topUpValue)
        if (due >= 0) {
            // The error text depends on whether the top-up limit, rather than the driver balance,
            // set the cap.
            if (maxChangeValid >= due) showExcessDialogOf(
                fragment,
                paxBalance,
                maxChangeValid,
                total
            ) else ViewUtils.showMessage(
                activity,
                if (topUpValue == maxChangeValid) R.string.error_change_amount_lt_max else R.string.error_524,
                true
            )
        }
    }
}
