/*
 * Binds each BookService to a checkbox row with its formatted fee. The adapter keeps no selection
 * state of its own. Toggles are written straight into the service objects, so whoever holds the
 * same list sees the change.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R

/**
 * The additional services of a booking with their fees. Unless [readOnly], each can be switched
 * on or off; the choice is kept in the service's `active` flag.
 */
class ServicesAdapter(
    private val services: List<BookService>,
    private val currencyISO: String?,
    private val readOnly: Boolean
) : RecyclerView.Adapter<ServicesAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.cbService)
        val fee: TextView = view.findViewById(R.id.tvServiceFee)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.service_item, parent, false))

    override fun getItemCount() = services.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val service = services[position]
        // The listener is cleared before isChecked is set; otherwise a recycled row would fire the
        // previous service's listener and overwrite that service's active flag.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.text = service.name
        holder.check.isChecked = service.active
        // In read-only mode the box still shows the state but cannot be toggled.
        holder.check.isEnabled = !readOnly
        holder.fee.text = CurrencyFormatter.format(currencyISO, service.fee)
        // Writes the choice into the service object itself, so the list passed in is changed in
        // place.
        holder.check.setOnCheckedChangeListener { _, checked -> service.active = checked }
    }
}
