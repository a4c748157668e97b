/*
 * Lists searched routes as rows from the route_item layout. Each row is oriented by the route
 * number and priced from that direction's own setting, and a tap hands the route to onItemClick.
 * RouteHolder looks up its three text views once when it is created, and onBindViewHolder refills
 * them for each position.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R

/**
 * Rows of searched routes, from the route's start to its end (route number 1 runs first to second
 * location, any other the other way). A tap hands the route to onItemClick.
 */
class RouteAdapter(
    private val routes: ArrayList<RouteModel>,
    private val onItemClick: (RouteModel) -> Unit
) : RecyclerView.Adapter<RouteAdapter.RouteHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteHolder =
        RouteHolder(LayoutInflater.from(parent.context).inflate(R.layout.route_item, parent, false))

    override fun onBindViewHolder(holder: RouteHolder, position: Int) {
        val route = routes[position]
        // Only route number 1 counts as forward; 2, null or any other number swaps the locations,
        // so routeNumber 2 shows secondLocation as the start.
        val forward = route.routeNumber == 1
        val start = if (forward) route.firstLocation else route.secondLocation
        val end = if (forward) route.secondLocation else route.firstLocation
        holder.tvZoneName1.text = start?.name
        holder.tvZoneName2.text = end?.name
        // The price comes from the direction's setting, not from the item's top-level
        // pricePerSeat; a missing setting or an empty price list leaves the price blank.
        val setting = if (forward) route.routeOneSetting else route.routeTwoSetting
        val price = setting?.pricePerSeat?.firstOrNull()
        holder.tvPrice.text = if (price != null) CurrencyFormatter.formatPrice(price.currencyISO, price.value) else ""
        holder.itemView.setOnClickListener { onItemClick(route) }
    }

    override fun getItemCount() = routes.size

    class RouteHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvZoneName1: TextView = view.findViewById(R.id.tvZoneName1)
        val tvZoneName2: TextView = view.findViewById(R.id.tvZoneName2)
        val tvPrice: TextView = view.findViewById(R.id.tvPrice)
    }
}
