/*
 * Shows each Country of the picker as a row with its flag, name and calling code, reusing a
 * recycled row view when the list passes one in.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.mivitra.coastcabdriver.R

/**
 * The country picker's rows: flag, name and dialling code.
 */
class CountryListAdapter(context: Context) : ArrayAdapter<Country>(context, R.layout.country_item) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.country_item, parent, false)
        // A missing item returns the row as it is, so a recycled row keeps the previous country's
        // flag and text.
        val country = getItem(position) ?: return view
        view.findViewById<ImageView>(R.id.imvFlag).setImageResource(country.getResId(context))
        view.findViewById<TextView>(R.id.tvCountryName).text = country.mName
        view.findViewById<TextView>(R.id.tvCountryCode).text = country.mCountryCodeStr
        return view
    }
}
