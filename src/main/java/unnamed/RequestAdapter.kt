/*
 * Binds a list of ScheduleItem routes into rows from the schedule_item layout. Each row shows a
 * dot for new items, the two zone names, the first price per seat, and the distance in the unit
 * the presenter reports. onBindViewHolder passes the item at each position to RequestHolder.bind.
 * bind looks up each view on every call and sets every field on both branches, so a recycled row
 * never keeps a previous route's price or distance. A tap on the row hands its item to
 * onItemClick.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R

/**
 * Rows of routes that have trip requests, drawn like the schedule rows. The list is held by
 * reference, so changes to it need a notify call.
 */
class RequestAdapter(
    private val presenter: MainViewModel,
    private val items: ArrayList<ScheduleItem>,
    private val onItemClick: (ScheduleItem) -> Unit
) : RecyclerView.Adapter<RequestAdapter.RequestHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestHolder =
        RequestHolder(LayoutInflater.from(parent.context).inflate(R.layout.schedule_item, parent, false))

    override fun onBindViewHolder(holder: RequestHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    inner class RequestHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: ScheduleItem) {
            val dot = itemView.findViewById<ImageView>(R.id.imvDot)
            // check is a nullable Boolean, so null counts as false and hides the dot.
            dot.visibility = if (item.check == true) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tvZoneName1).text = item.firstLocation?.name
            itemView.findViewById<TextView>(R.id.tvZoneName2).text = item.secondLocation?.name
            val prices = item.pricePerSeat
            if (!prices.isNullOrEmpty()) {
                // Only the first pricePerSeat entry is shown; a route priced in two currencies
                // shows just the first one.
                itemView.findViewById<TextView>(R.id.tvPrice).text =
                    CurrencyFormatter.formatPrice(prices[0].currencyISO, prices[0].value)
            } else {
                itemView.findViewById<TextView>(R.id.tvPrice).text = ""
            }
            val distance = item.distance
            if (distance != null) {
                // Any unit other than "mi", matched ignoring case, gets the km label, including a
                // null unit.
                val unit = itemView.context.getString(
                    if ("mi".equals(presenter.distanceUnit, false)) R.string.mi else R.string.km
                )
                itemView.findViewById<TextView>(R.id.tvDistance).text =
                    String.format("%s %s", CurrencyFormatter.formatDistance(distance), unit)
            } else {
                itemView.findViewById<TextView>(R.id.tvDistance).text = ""
            }
            itemView.setOnClickListener { onItemClick(item) }
        }
    }
}
