/*
 * Binds each CardModel in cards to a row that shows its mask, a logo and a tick when its id equals
 * selectedCardId. The list is the caller's own mutable list, and updateCards removes deleted
 * entries from it directly. updateSelection and updateCards both redraw the whole list. The marked
 * entries only drive each row's activated state.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mivitra.coastcabdriver.R
import java.util.Locale

/**
 * Payment entries of the top-up sheet: saved cards (masked to their last four digits) and wallet
 * gateways. The entry in use is ticked; entries picked for deletion are highlighted.
 */
class ListCardAdapter(
    private val cards: MutableList<CardModel>,
    private val selectedCardId: String?,
    private val logoBaseUrl: String?
) : RecyclerView.Adapter<ListCardAdapter.CardHolder>() {

    /**
     * Entries highlighted for deletion. Rows check them with contains, so CardModel equality
     * decides which rows light up.
     */
    private val marked = ArrayList<CardModel>()

    /** Highlights the entries picked for deletion. */
    fun updateSelection(selection: List<CardModel>) {
        marked.clear()
        marked.addAll(selection)
        notifyDataSetChanged()
    }

    /** Drops deleted entries from the list and from the highlight. */
    fun updateCards(deleted: ArrayList<CardModel>) {
        // removeAll also relies on CardModel equality. The caller's list shrinks too, since cards
        // is the list that was passed in.
        cards.removeAll(deleted)
        marked.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder =
        CardHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_item, parent, false))

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val card = cards[position]
        val mask = card.cardMask ?: ""
        holder.tvCardMask.text =
            if (card.type == CardModel.TYPE_WALLET || mask.length <= 4) mask else "*" + mask.substring(mask.length - 4)
        if (card.isSupportMethod) {
            // Supported methods load their logo by joining the base URL and the logo path, with a
            // missing part counting as empty.
            Glide.with(holder.itemView.context).load((logoBaseUrl ?: "") + (card.logo ?: "")).into(holder.imvCardType)
        } else {
            holder.imvCardType.setImageResource(iconFor(card.cardType))
        }
        holder.imvSelected.visibility = if (card._id != null && card._id == selectedCardId) View.VISIBLE else View.INVISIBLE
        holder.itemView.isActivated = marked.contains(card)
    }

    override fun getItemCount() = cards.size

    /**
     * The brand is lowercased with Locale.US, so matching does not depend on the device language.
     * A null or unknown brand falls back to the Visa icon.
     */
    private fun iconFor(brand: String?): Int = when (brand?.lowercase(Locale.US)) {
        "gcash" -> R.drawable.ic_gcash
        "master", "mastercard" -> R.drawable.ic_master_round
        "amex", "americanexpress", "american express" -> R.drawable.ic_amex_round
        "jcb" -> R.drawable.ic_jcb_round
        "verve" -> R.drawable.ic_verve_round
        "discover" -> R.drawable.ic_discover_round
        "diners club" -> R.drawable.ic_dinner_club_round
        "molpay" -> R.drawable.ic_razer_pay
        else -> R.drawable.ic_visa_round
    }

    class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imvCardType: ImageView = view.findViewById(R.id.imvCardType)
        val tvCardMask: TextView = view.findViewById(R.id.tvCardMask)
        val imvSelected: ImageView = view.findViewById(R.id.imvSelected)
    }
}
