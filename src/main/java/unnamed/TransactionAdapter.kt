/*
 * Shows transaction history entries in a RecyclerView, one inflated row per item. Each row's
 * label, detail text, amount sign and color are chosen from the item's type, matched
 * case-insensitively by lowercasing with Locale.US. The list and the 24-hour flag are fixed when
 * the adapter is built.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.ui.TextView
import java.util.Locale

class TransactionAdapter(
    private val list: List<TransactionHistoryResponse.TransactionItem>,
    private val use24Hour: Boolean,
) : RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder>() {

    override fun getItemCount(): Int = list.size

    /**
     * Unknown types fall back to the net earning label, and "bankaccount" reuses the
     * updated-balance label.
     */
    private fun typeLabelRes(type: String): Int {
        return when (type.lowercase(Locale.US)) {
            "netearning" -> R.string.net_earning
            "updatedbalance" -> R.string.type_update_balance
            "payout" -> R.string.type_payout
            "creditwallet" -> R.string.transfer_to_credit_wallet
            "bankaccount" -> R.string.type_update_balance
            "referralearning" -> R.string.referral_earning
            "tipaftercompleted" -> R.string.tip_after_ride
            "itemvalue" -> R.string.item_values
            "promo" -> R.string.booking_promotion
            else -> R.string.net_earning
        }
    }

    inner class TransactionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bind(item: TransactionHistoryResponse.TransactionItem) {
            // When date is null the date view is left as it is.
            item.date?.let {
                itemView.findViewById<TextView>(ViewIds.tvDate).text = DateUtils.format(it, use24Hour)
            }

            // The type is force-unwrapped here, so an item with a null type throws
            // NullPointerException during binding.
            itemView.findViewById<TextView>(ViewIds.tvStatus).text =
                itemView.context.getString(typeLabelRes(item.type!!))

            // For example, a "promo" item with bookId 512 shows "#512", and a "bankaccount" item
            // shows "*" followed by the receiver account.
            itemView.findViewById<TextView>(ViewIds.tvReason).text = when (item.type?.lowercase(Locale.US)) {
                "updatedbalance", "payout" -> item.reason
                "bankaccount" -> "*" + item.receiverAccount
                "itemvalue", "tipaftercompleted", "referralearning", "promo", "netearning" -> "#" + item.bookId
                else -> ""
            }

            itemView.findViewById<TextView>(ViewIds.tvAmount).apply {
                // Outgoing types always get a "-" prefix and red text, regardless of the amount's
                // sign.
                when(item.type?.lowercase(Locale.US)){
                    "payout", "creditwallet", "bankaccount" -> {
                        text = "-" + CurrencyFormatter.formatAmount(item.currencyISO, item.amount)
                        setTextColor(Color.parseColor("#F9645B"))
                    }
                    "updatedbalance", "tipaftercompleted", "netearning" -> {
                        // Only a strictly positive amount is green; an amount of 0 is shown in red
                        // with no prefix.
                        if (item.amount > 0) {
                            text = CurrencyFormatter.formatAmount(item.currencyISO, item.amount)
                            setTextColor(Color.parseColor("#59A902"))
                        } else {
                            text = CurrencyFormatter.formatAmount(item.currencyISO, item.amount)
                            setTextColor(Color.parseColor("#F9645B"))
                        }
                    }
                    else -> {
                        text = CurrencyFormatter.formatAmount(item.currencyISO, item.amount)
                        setTextColor(Color.parseColor("#59A902"))
                    }
                }
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.transaction_history_item, parent, false)
        return TransactionViewHolder(view)
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        // The position indexes the constructor list directly.
        holder.bind(list[position])
    }
}
