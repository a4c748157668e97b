package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R

/**
 * Lists a booking's extra services with their fees in [currency]. With [readOnly] the driver only
 * sees them; otherwise ticking a row switches the service on or off.
 */
class AddServiceAdapter(
    private val services: List<BookService>,
    private val currency: String?,
    private val readOnly: Boolean
) : RecyclerView.Adapter<AddServiceAdapter.ServiceHolder>() {

    class ServiceHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cbService: CheckBox = view.findViewById(R.id.cbService)
        val tvFee: TextView = view.findViewById(R.id.tvFee)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceHolder =
        ServiceHolder(LayoutInflater.from(parent.context).inflate(R.layout.add_service_item, parent, false))

    override fun getItemCount(): Int = services.size

    override fun onBindViewHolder(holder: ServiceHolder, position: Int) {
        val service = services[position]
        holder.cbService.setOnCheckedChangeListener(null)
        holder.cbService.text = service.name
        holder.cbService.isChecked = service.active
        holder.cbService.isEnabled = !readOnly
        holder.tvFee.text = CurrencyFormatter.format(currency, service.fee)
        holder.cbService.setOnCheckedChangeListener { _, checked -> service.active = checked }
    }
}
