/*
 * Keeps its own copy of the trips. setTrips replaces that copy without notifying, so the caller
 * must call a notify method afterwards, while clear() notifies by itself. Each row shows the start
 * time, formatted according to presenter.is24Hour and the trip's timezone, along with the seats
 * required and the estimated fare. Header ids are the hash of each trip's formatted day, so
 * neighbouring trips on the same day share one sticky header.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R

/**
 * Trips requested on a route, grouped under sticky date headers. A tap hands the trip to
 * onItemClick. Item ids come from the trip ids, so they stay stable across reloads.
 */
class TripsAdapter(
    private val presenter: ListRequestsTripViewModel,
    private val onItemClick: (Trip) -> Unit
) : RecyclerView.Adapter<TripsAdapter.TripHolder>(), StickyHeaderAdapter<RecyclerView.ViewHolder> {

    private val trips = ArrayList<Trip>()

    /**
     * Copies the list, so later changes to the caller's list do not change the rows. Nothing is
     * notified here.
     */
    fun setTrips(list: List<Trip>) {
        trips.clear()
        trips.addAll(list)
    }

    fun clear() {
        trips.clear()
        notifyDataSetChanged()
    }

    /**
     * A trip without an id falls back to its position as text. For example, position 3 gives
     * "3".hashCode() = 51.
     */
    override fun getItemId(position: Int): Long =
        (trips[position].tripId ?: position.toString()).hashCode().toLong()

    override fun getItemCount() = trips.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripHolder =
        TripHolder(LayoutInflater.from(parent.context).inflate(R.layout.request_trip_item, parent, false))

    override fun onBindViewHolder(holder: TripHolder, position: Int) {
        val trip = trips[position]
        // With no start time, the time text is blank.
        holder.tvTime.text = if (trip.startTime != null) DateUtils.formatTime(trip.startTime!!, presenter.is24Hour, trip.timezone) else ""
        // A null seat count shows as 0.
        holder.tvSeat.text = String.format("%s", trip.requiredSeats ?: 0)
        holder.tvETAFare.text = CurrencyFormatter.format(trip.currencyISO, trip.estimate?.fare ?: 0.0)
        // The listener is set again on every bind, so a recycled row opens the trip it now shows.
        holder.itemView.setOnClickListener { onItemClick(trip) }
    }

    // Trips starting on the same day share one header.
    override fun getHeaderId(position: Int): Long {
        // A position of NO_POSITION, one past the end, or a trip with no start time returns
        // NO_POSITION (-1) as the header id.
        if (position == RecyclerView.NO_POSITION || position >= trips.size) return RecyclerView.NO_POSITION.toLong()
        val time = trips[position].startTime ?: return RecyclerView.NO_POSITION.toLong()
        // Two trips whose start times format to the same header text get the same id, and so share
        // a header.
        return DateUtils.formatHeaderDate(time).hashCode().toLong()
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        HeaderHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_header, parent, false))

    override fun bindHeader(holder: RecyclerView.ViewHolder, position: Int) {
        // Other holder types and positions that are out of range are skipped.
        if (holder !is HeaderHolder || position >= trips.size) return
        holder.title.text = trips[position].startTime?.let { DateUtils.formatHeaderDate(it) } ?: ""
        // The second line is cleared so that a recycled header shows no leftover text.
        holder.date.text = ""
    }

    class TripHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val tvSeat: TextView = view.findViewById(R.id.tvSeat)
        val tvETAFare: TextView = view.findViewById(R.id.tvETAFare)
    }

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title_text)
        val date: TextView = view.findViewById(R.id.title_text_date)
    }
}
