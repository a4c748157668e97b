package unnamed

import android.view.View
import android.widget.TextView
import com.mivitra.coastcabdriver.R

/** Calls [action] with the new text after every change of this field. */
fun TextView.setOnTextChanged(action: (String) -> Unit) = ViewUtils.setOnTextChanged(this, action)

/** Tints the background with the colour resource [colorRes]. */
fun View.setBackgroundTint(colorRes: Int) = ViewUtils.setBackgroundTint(this, colorRes)

/**
 * The name (string resource) of the payment type [paymentType] (see the codes in Book), or 0
 * when the type has none to show.
 */
fun Book.Companion.paymentCategory(paymentType: Int?): Int = when (paymentType) {
    Book.CASH, Book.CASH_BY_SENDER, Book.CASH_BY_RECIPIENT -> R.string.cash
    Book.PERSONAL -> R.string.personal_card
    Book.PARTNER_CARD -> R.string.partner_card
    Book.CORPORATE -> R.string.corporate_card
    Book.DIRECT_BILLING -> R.string.direct_billing
    Book.FLEET_CARD -> R.string.external_card
    Book.PRE_PAID -> R.string.corporate_prepaid
    Book.QR_CODE -> R.string.qr_code
    Book.APPLE_PAY -> R.string.apple_pay
    Book.DMC_CARD -> R.string.fleet_card
    Book.PAX_WALLET, Book.VIPPS, Book.EXTERNAL_WALLET -> R.string.wallet
    Book.TNG_WALLET -> R.string.tng_ewallet
    else -> 0
}
