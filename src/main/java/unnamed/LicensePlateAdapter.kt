/*
 * Holds the fleet's plates in all and shows in shown only those that pass the current type and
 * search text. setData loads all and shows it unfiltered. filterBy stores the type and then runs
 * the Filter: performFiltering builds the matches from all, and publishResults swaps them into
 * shown and redraws. setSelectedId only stores the id, and the tick follows it on the next bind.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import java.util.Locale

/**
 * The fleet's vehicles by plate, filtered by vehicle type (tab) and by a search on plate or model.
 * The selected plate shows a tick.
 */
class LicensePlateAdapter : RecyclerView.Adapter<LicensePlateAdapter.PlateHolder>(), Filterable {

    /**
     * Every vehicle from setData except the placeholder. Each filter run starts again from this
     * list, so narrowing a search never loses plates.
     */
    private val all = ArrayList<LicensePlate>()
    private var shown: List<LicensePlate> = emptyList()
    private var selectedId: String? = null
    /**
     * The tab's type name, or ALL. performFiltering reads it, so filterBy sets it before starting
     * the filter.
     */
    private var type = ALL

    fun setData(list: List<LicensePlate>) {
        all.clear()
        // The "all" placeholder added for the tabs is not a vehicle.
        all.addAll(list.filter { it._id != ALL_ID })
        // A separate copy, so later filtering replaces shown without touching all.
        shown = ArrayList(all)
    }

    fun setSelectedId(id: String?) {
        selectedId = id
    }

    fun getItem(position: Int): LicensePlate = shown[position]

    /** Shows the plates of the type (or every type for "All") that match the search text. */
    fun filterBy(type: String, query: String) {
        this.type = type
        filter.filter(query)
    }

    override fun getItemCount() = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PlateHolder(LayoutInflater.from(parent.context).inflate(R.layout.license_plate_item, parent, false))

    override fun onBindViewHolder(holder: PlateHolder, position: Int) {
        val plate = shown[position]
        holder.plate.text = plate.plateNumber ?: ""
        holder.model.text = plate.vehicleModel ?: ""
        // A plate with no id never gets the tick, even when selectedId is also null.
        holder.tick.visibility = if (plate._id != null && plate._id == selectedId) View.VISIBLE else View.INVISIBLE
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null or blank search becomes an empty query, which matches every plate of the
            // type. For example, "  AB " becomes "ab" and matches the plate "XAB-12" or the model
            // "Abarth".
            val query = constraint?.toString()?.trim()?.lowercase(Locale.getDefault()).orEmpty()
            val matches = all.filter { plate ->
                (type == ALL || plate.type.name == type) &&
                    (query.isEmpty() ||
                        (plate.plateNumber ?: "").lowercase(Locale.getDefault()).contains(query) ||
                        (plate.vehicleModel ?: "").lowercase(Locale.getDefault()).contains(query))
            }
            return FilterResults().apply {
                values = matches
                count = matches.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            shown = (results?.values as? List<LicensePlate>).orEmpty()
            notifyDataSetChanged()
        }
    }

    class PlateHolder(view: View) : RecyclerView.ViewHolder(view) {
        val plate: TextView = view.findViewById(R.id.tvPlateNumber)
        val model: TextView = view.findViewById(R.id.tvVehicleModel)
        val tick: ImageView = view.findViewById(R.id.imvPlateSelected)
    }

    companion object {
        private const val ALL = "All"
        private const val ALL_ID = "all"
    }
}
