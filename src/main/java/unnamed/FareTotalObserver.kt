/*
 * Writes the estimated fare from route times into the total text view, formatted in the booking's
 * currency.
 */
package unnamed

import android.widget.TextView
import androidx.lifecycle.Observer
import com.mivitra.coastcabdriver.R

class FareTotalObserver(
    private val fragment: BookingDetailFragment,
    private val book: Book
) : Observer<RouteTimes?> {
    override fun onChanged(routeTimes: RouteTimes?) {
        // A null route result, response or fare falls back to 0.0, so a formatted zero is still
        // shown.
        fragment.view?.findViewById<TextView>(R.id.tv_st_total)!!.text =
            CurrencyFormatter.format(book.currencyISO, routeTimes?.response?.etaFare ?: 0.0)
    }
}
