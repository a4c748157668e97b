package unnamed

import android.content.Context

/**
 * Drop-down of country names for the address form; typing filters the names.
 */
class CountryAdapter(context: Context) :
    android.widget.ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line)
