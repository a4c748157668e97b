/*
 * Switch listener that stores the heavy-traffic flag on the receipt and then runs the fragment's
 * cash-payment check, discarding its result.
 */
package unnamed

import android.widget.CompoundButton

class HeavyTrafficListener(
    val receipt: Receipt,
    val fragment: PaymentFragment
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        receipt.setHeavyTraffic(isChecked)
        hasCashPaymentOf(fragment)
    }
}
