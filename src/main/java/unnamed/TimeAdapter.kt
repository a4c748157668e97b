package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Departure times of one day of a route. One time can be picked; tapping it again clears the pick.
 * onSelect gets the picked "HH:mm", or "" when cleared. On today's date, times already past in the
 * route's time zone cannot be picked. With isSeatsShown, each time shows the seats already offered
 * on it (from schedule, keyed by "HH:mm").
 */
class TimeAdapter(
    private val basePrice: CreditWallet?,
    private val schedule: HashMap<*, *>?,
    private val times: List<ScheduleTime>,
    private val isSeatsShown: Boolean,
    private val timezone: String?,
    private val departureDate: Date?,
    private val onSelect: (String) -> Unit
) : RecyclerView.Adapter<TimeAdapter.TimeHolder>() {

    private var selectedPosition = RecyclerView.NO_POSITION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeHolder =
        TimeHolder(LayoutInflater.from(parent.context).inflate(R.layout.time_item, parent, false))

    override fun onBindViewHolder(holder: TimeHolder, position: Int) {
        val hour = times[position].hour ?: ""
        holder.tvTime.text = hour
        val enabled = !isPast(hour)
        holder.itemView.isEnabled = enabled
        holder.itemView.isSelected = position == selectedPosition
        holder.tvTime.isEnabled = enabled
        val seats = schedule?.get(hour)
        if (isSeatsShown && seats is Number) {
            holder.tvSeats.visibility = View.VISIBLE
            holder.tvSeats.text = seats.toInt().toString()
        } else if (basePrice != null) {
            holder.tvSeats.visibility = View.VISIBLE
            holder.tvSeats.text = CurrencyFormatter.formatPrice(basePrice.currencyISO, basePrice.value)
        } else {
            holder.tvSeats.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            if (!enabled) return@setOnClickListener
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val old = selectedPosition
            selectedPosition = if (old == pos) RecyclerView.NO_POSITION else pos
            if (old != RecyclerView.NO_POSITION) notifyItemChanged(old)
            notifyItemChanged(pos)
            onSelect(if (selectedPosition == RecyclerView.NO_POSITION) "" else hour)
        }
    }

    override fun getItemCount() = times.size

    /** True when the departure date is today in the route's zone and hour ("HH:mm") has passed. */
    private fun isPast(hour: String): Boolean {
        val date = departureDate ?: return false
        val parts = hour.split(":")
        if (parts.size < 2) return false
        val zone = if (timezone.isNullOrEmpty()) TimeZone.getDefault() else TimeZone.getTimeZone(timezone)
        val now = Calendar.getInstance(zone)
        val day = Calendar.getInstance(zone).apply { time = date }
        if (now[Calendar.YEAR] != day[Calendar.YEAR] || now[Calendar.DAY_OF_YEAR] != day[Calendar.DAY_OF_YEAR]) return false
        val minutes = (parts[0].toIntOrNull() ?: return false) * 60 + (parts[1].toIntOrNull() ?: return false)
        return minutes <= now[Calendar.HOUR_OF_DAY] * 60 + now[Calendar.MINUTE]
    }

    class TimeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val tvSeats: TextView = view.findViewById(R.id.tvSeats)
    }
}
