package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CalendarView
import com.mivitra.coastcabdriver.R
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

/**
 * A month calendar for picking a departure date, from today to the last day offers can be made.
 * The picked date goes back to the caller as "selectedDate" with RESULT_OK.
 */
class CalendarFragment @Inject constructor() : BaseFragment<OfferViewModel>() {

    override fun getLayoutId(): Int = R.layout.calendar_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val calendarView = view.findViewById<CalendarView>(R.id.calendarView)
        val today = Calendar.getInstance()
        calendarView.minDate = today.timeInMillis
        val last = Calendar.getInstance()
        last.add(Calendar.DAY_OF_MONTH, viewModel!!.dayCount)
        calendarView.maxDate = last.timeInMillis
        val selectDate = requireActivity().intent.getSerializableExtra("selectDate") as Date?
        if (selectDate != null) calendarView.date = selectDate.time
        calendarView.setOnDateChangeListener { _, year, month, dayOfMonth ->
            val picked = Calendar.getInstance()
            picked.set(year, month, dayOfMonth)
            val data = Intent().putExtra("selectedDate", picked.time)
            requireActivity().setResult(Activity.RESULT_OK, data)
            requireActivity().finish()
        }
    }
}
