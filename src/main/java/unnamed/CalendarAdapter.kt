package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Date

/**
 * Rows of a single-row calendar: one item per date, drawn with the layout the view manager picks
 * for its selection state. Taps go to onItemClick with the position.
 */
class CalendarAdapter(
    private val viewManager: CalendarViewManager,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<CalendarAdapter.CalendarItemHolder>() {

    val dates = ArrayList<Date>()
    val selectedPositions = LinkedHashSet<Int>()

    /** Item width in pixels; 0 keeps the width of the item layout. */
    var itemWidth = 0

    fun setDates(list: List<Date>) {
        dates.clear()
        dates.addAll(list)
        selectedPositions.clear()
        notifyDataSetChanged()
    }

    fun isSelected(position: Int) = selectedPositions.contains(position)

    override fun getItemViewType(position: Int): Int =
        viewManager.getCalendarItemLayoutIdentifier(position, dates[position], isSelected(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarItemHolder {
        // The view type is the layout id chosen by the view manager.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        if (itemWidth > 0) view.layoutParams.width = itemWidth
        return CalendarItemHolder(view)
    }

    override fun onBindViewHolder(holder: CalendarItemHolder, position: Int) {
        viewManager.bindDataToCalendarView(holder, dates[position], position, isSelected(position))
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) onItemClick(pos)
        }
    }

    override fun getItemCount() = dates.size

    class CalendarItemHolder(view: View) : RecyclerView.ViewHolder(view)
}
