/*
 * Shows GlobalZone items as a single-choice list, each row pairing a display name with a radio
 * button. Tapping a row stores its position in selectedPosition and redraws the list, so only that
 * row stays checked.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.TextView
import com.mivitra.coastcabdriver.R

class GlobalZoneAdapter(context: Context) : ArrayAdapter<GlobalZone>(context, 0) {
    /**
     * -1 matches no row, so no radio button is checked until a row is tapped.
     */
    var selectedPosition = -1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.global_item, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        val item = getItem(position)!!
        with(holder) {
            nameView.text = item.displayName
            radioButton.isChecked = position == selectedPosition
        }
        // Set again on every bind so a recycled row reports the position it now shows.
        ViewUtils.onClick(view) {
            selectedPosition = position
            notifyDataSetChanged()
        }
        return view
    }

    inner class ViewHolder(view: View) {
        val nameView: TextView = view.findViewById(R.id.tv_display_name)
        val radioButton: RadioButton = view.findViewById(R.id.rbSelect)
    }
}
