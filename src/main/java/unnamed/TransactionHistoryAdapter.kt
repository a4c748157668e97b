/*
 * Shows wallet transactions in a RecyclerView, one inflated row per item. Each row's status label
 * and reason text are chosen by the transaction's integer type code, matched against the companion
 * constants in getLabelRes and in the when inside bind; unrecognized codes get blank text. Tapping
 * the reason hands its displayed text to onItemClick, and amounts are colored by sign.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import kotlinx.android.synthetic.main.transaction_history_item.view.*

class TransactionHistoryAdapter(
    private val items: List<Transaction>,
    private val shortDate: Boolean,
    private val onItemClick: (message: String) -> Unit
) :
    RecyclerView.Adapter<TransactionHistoryAdapter.TransactionViewHolder>() {

    // This is an inner class so that bind can read the adapter's shortDate flag and call
    // getLabelRes.
    inner class TransactionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Transaction, onItemClick: (message: String) -> Unit) {
            with(itemView) {
                // The date is written only when present; with a null dateAndTime, tvDate is left
                // unchanged.
                item.dateAndTime?.apply {
                    tvDate.text = DateFormatter.formatDateTime(this@apply, shortDate)
                }
                // getLabelRes returns 0 for unrecognized types, which gives an empty label instead
                // of a string lookup.
                tvStatus.text =
                    if (getLabelRes(
                            item.type
                        ) == 0
                    ) "" else context.getString(
                        getLabelRes(
                            item.type
                        )
                    )
                tvReason.text = when (item.type) {
                    TYPE_CC_WITHOUT_LIMIT -> {
                        // Card reasons longer than 4 characters are cut to their last four: reason
                        // "12345678" shows as the credit card label plus " *5678". Shorter reasons
                        // are appended as they are, and a null reason becomes empty.
                        if (item.reason?.isNotEmpty() == true && item.reason!!.length > 4) context.getString(
                            R.string.credit_card
                        ) + " *" + item.reason!!.substring(item.reason!!.length - 4, item.reason!!.length) else context.getString(
                            R.string.credit_card
                        ) + (item.reason ?: "")
                    }
                    TYPE_EDIT_BALANCE -> {
                        item.reason
                    }

                    TYPE_BOOK_DEDUCTION -> {
                        "#" + item.reason
                    }

                    TYPE_GCASH -> {
                        context.getString(
                            R.string.gcash_reason,
                            item.reason
                        )
                    }

                    TYPE_TRANSFER -> context.getString(
                        R.string.transfer_credit
                    )

                    TYPE_MOLPAY_WITHOUT_LIMIT -> {
                        // Without a channel log, the reason is filled into the molpay string
                        // resource. With one, channelLog "FPX" and reason "77" give "FPX (RP
                        // #77)".
                        if (item.channelLog.isNullOrEmpty()) context.getString(
                            R.string.molpay_reason,
                            item.reason
                        ) else String.format(
                            "%s (RP #%s)",
                            item.channelLog,
                            item.reason
                        )
                    }

                    // Cash-in-lieu and driver fee rows prefer a non-empty reason and otherwise
                    // fall back to the booking id with a # prefix.
                    TYPE_CIL, TYPE_DRIVERS_FEE -> {
                        if (!item.reason.isNullOrEmpty()) item.reason else "#" + item.bookingId
                    }
                    TYPE_REFERRAL_EARNING, TYPE_BOOKING_PROMO -> {
                        "#" + item.bookingId
                    }
                    // Point-system rows show the wallet name, while their status label reuses
                    // top_up.
                    TYPE_POINT_SYSTEM -> {
                        item.walletName
                    }
                    else -> ""
                }
                // The callback receives the text currently shown, so it carries the per-type
                // formatting chosen above.
                tvReason.setOnClick {
                    onItemClick.invoke(tvReason.text.toString())
                }
                tvAmount.apply {
                    text = CurrencyFormatter.formatAmount(
                        item.currency,
                        item.amount
                    )
                    // Zero and positive amounts are shown in green; negative ones are shown in
                    // red.
                    setTextColor(if (item.amount >= 0) Color.parseColor("#59A902") else Color.parseColor("#F9645B"))
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        holder.bind(
            items[position],
            onItemClick
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        return TransactionViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.transaction_history_item, parent, false)
        )
    }

    @StringRes
    private fun getLabelRes(type: Int): Int {
        return when (type) {
            TYPE_CC_WITHOUT_LIMIT, TYPE_TRANSFER, TYPE_GCASH, TYPE_MOLPAY_WITHOUT_LIMIT -> {
                R.string.top_up
            }

            TYPE_EDIT_BALANCE -> R.string.edit_balance
            TYPE_BOOK_DEDUCTION -> R.string.book_deduction
            TYPE_DRIVERS_FEE, TYPE_CIL -> R.string.cash_in_lieu_debit
            TYPE_REFERRAL_EARNING -> R.string.referral_earning
            TYPE_BOOKING_PROMO -> R.string.booking_promotion
            TYPE_POINT_SYSTEM -> R.string.top_up
            else -> 0
        }
    }

    // These are the type codes matched against Transaction.type. The book deduction and molpay
    // codes are private, so code outside the adapter cannot name them.
    companion object {
        const val TYPE_CC_WITHOUT_LIMIT = 0
        const val TYPE_EDIT_BALANCE = 1
        private const val TYPE_BOOK_DEDUCTION = 2
        const val TYPE_GCASH = 3
        const val TYPE_TRANSFER = 4
        private const val TYPE_MOLPAY_WITHOUT_LIMIT = 5
        const val TYPE_DRIVERS_FEE = 6
        const val TYPE_CIL = 7
        const val TYPE_REFERRAL_EARNING = 8
        const val TYPE_BOOKING_PROMO = 9
        const val TYPE_POINT_SYSTEM = 10
    }
}
