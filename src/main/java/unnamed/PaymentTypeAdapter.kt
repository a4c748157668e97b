/*
 * Shows each string of types as one TextView row, in array order, and reports a tapped row's
 * position through onItemClick.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R

/**
 * One row per payment type label; a tap hands the row's position to onItemClick.
 */
class PaymentTypeAdapter(
    private val types: Array<String>,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<PaymentTypeAdapter.TypeHolder>() {

    override fun getItemCount() = types.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeHolder =
        TypeHolder(LayoutInflater.from(parent.context).inflate(R.layout.payment_type_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: TypeHolder, position: Int) {
        holder.label.text = types[position]
        // The position is read when the row is tapped, so it stays current after rows move; during
        // a removal it can be RecyclerView.NO_POSITION (-1).
        holder.label.setOnClickListener { onItemClick(holder.adapterPosition) }
    }

    class TypeHolder(val label: TextView) : RecyclerView.ViewHolder(label)
}
