/*
 * Binds each contact to an emergency_contact_item row showing its name and phone. The adapter
 * reads the list passed in directly on every count and bind, so a change to that list shows only
 * after the owner notifies.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R

/**
 * The SOS dialog's list of the driver's emergency contacts; a tap calls [onClick] with the contact.
 */
class EmergencyContactAdapter(
    private val contacts: List<EmergencyContact>,
    private val onClick: (EmergencyContact) -> Unit
) : RecyclerView.Adapter<EmergencyContactAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvContactName)
        val tvPhone: TextView = view.findViewById(R.id.tvContactPhone)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.emergency_contact_item, parent, false))

    override fun getItemCount() = contacts.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val contact = contacts[position]
        holder.tvName.text = contact.name
        // A contact with no phone gives null here, and the phone line shows empty.
        holder.tvPhone.text = contact.phone?.full
        holder.itemView.setOnClickListener { onClick(contact) }
    }
}
