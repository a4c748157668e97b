/*
 * Dispatches on the emitted value's type: a String is formatted with the view model's range info
 * into the duration and position texts, an Int goes to leaveQueue, and anything else is ignored.
 */
package unnamed

import android.widget.TextView
import androidx.lifecycle.Observer
import com.mivitra.coastcabdriver.R

class MixedValueObserver(private val fragment: HomeFragment) : Observer<Any?> {

    override fun onChanged(result: Any?) {
        if (result is String) {
            val dispatchViewModel = fragment.viewModel
            // Stops here when the view model or its range info is null.
            val rangeInfo = dispatchViewModel?.getRangeInfo() ?: return
            val formattedRange = fragment.formatPositionRange(rangeInfo.range!!, result)
            val text = fragment.getString(R.string.queue_position_detail, formattedRange)
            fragment.view?.findViewById<TextView>(R.id.tv_duration)!!.text = text
            fragment.view?.findViewById<TextView>(R.id.tvPosition)?.setText(rangeInfo.name)
        } else if (result is Int) {
            val balance = result
            fragment.leaveQueue(balance)
        }
    }
}
