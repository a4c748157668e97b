package com.ralvalix.driver.util.range_calendar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Date
import unnamed.CalendarCellListener

/**
 * One day of the range calendar: shows the day number and tells its [listener] when tapped. A
 * cell without a [date] is an empty place in the grid.
 */
class CalendarCellView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    var date: Date? = null
    var listener: CalendarCellListener? = null

    init {
        setOnClickListener {
            if (date != null) listener?.onCellSelected(this)
        }
    }
}
