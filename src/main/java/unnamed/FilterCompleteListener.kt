/*
 * Shows the tvNoResult view on the fragment when a filter pass over the plates yields zero
 * matches, and hides it otherwise.
 */
package unnamed

import android.view.View
import android.widget.Filter

import com.mivitra.coastcabdriver.R

class FilterCompleteListener(private val fragment: LicensePlateFragment) : Filter.FilterListener {
    override fun onFilterComplete(count: Int) {
        if (count == 0) {
            fragment.requireView().findViewById<View>(R.id.tvNoResult).show()
        } else {
            fragment.requireView().findViewById<View>(R.id.tvNoResult).hide()
        }
    }
}
