package com.ralvalix.driver.util.range_calendar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.GridLayout
import unnamed.CalendarCellListener
import java.util.Calendar
import java.util.Date

/**
 * A month-style grid of the days from a first to a last date (both included), one row per week.
 * In [SelectionMode.RANGE] the first tap picks the start, a later day the end, and the days in
 * between are highlighted; a third tap starts a new range. The listener hears every day selected
 * and, when a range is dropped, every day unselected.
 */
class CalendarPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GridLayout(context, attrs), CalendarCellListener {

    enum class SelectionMode { SINGLE, MULTIPLE, RANGE }

    interface OnDateSelectedListener {
        fun onDateSelected(date: Date)
        fun onDateUnselected(date: Date)
    }

    private var mode = SelectionMode.SINGLE
    private var listener: OnDateSelectedListener? = null
    private val cells = ArrayList<CalendarCellView>()
    private val selected = ArrayList<CalendarCellView>()

    init {
        columnCount = 7
    }

    fun setOnDateSelectedListener(listener: OnDateSelectedListener?) {
        this.listener = listener
    }

    /** Builds the days from [minDate] to [maxDate]; the returned initializer sets the mode and selection. */
    fun initialize(minDate: Date, maxDate: Date): FluentInitializer {
        removeAllViews()
        cells.clear()
        selected.clear()
        val day = startOfDay(minDate)
        val last = startOfDay(maxDate)
        // Empty cells put the first day under its weekday.
        val leading = (day.get(Calendar.DAY_OF_WEEK) - day.firstDayOfWeek + 7) % 7
        repeat(leading) { addView(CalendarCellView(context)) }
        while (!day.after(last)) {
            val cell = CalendarCellView(context)
            cell.date = day.time
            cell.text = day.get(Calendar.DAY_OF_MONTH).toString()
            cell.gravity = Gravity.CENTER
            cell.listener = this
            addView(cell, LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f)))
            cells.add(cell)
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
        return FluentInitializer()
    }

    inner class FluentInitializer {
        fun inMode(mode: SelectionMode): FluentInitializer {
            this@CalendarPickerView.mode = mode
            return this
        }

        fun withSelectedDate(date: Date): FluentInitializer = withSelectedDates(listOf(date))

        /** Selects the given days; in range mode the first and last given day bound the range. */
        fun withSelectedDates(dates: Collection<Date>): FluentInitializer {
            clearSelection(false)
            val picked = dates.mapNotNull { date -> cells.firstOrNull { sameDay(it.date, date) } }
            if (mode == SelectionMode.RANGE && picked.size > 1) {
                select(picked.first(), false)
                select(picked.last(), false)
            } else {
                picked.forEach { select(it, false) }
            }
            return this
        }
    }

    override fun onCellSelected(calendarCellView: CalendarCellView) {
        val date = calendarCellView.date ?: return
        when (mode) {
            SelectionMode.SINGLE -> {
                clearSelection(true)
                select(calendarCellView, true)
            }
            SelectionMode.MULTIPLE -> {
                if (selected.contains(calendarCellView)) {
                    selected.remove(calendarCellView)
                    paint()
                    listener?.onDateUnselected(date)
                } else {
                    select(calendarCellView, true)
                }
            }
            SelectionMode.RANGE -> {
                val start = selected.firstOrNull()?.date
                // A new range starts on a third tap, or when the end would come before the start.
                if (selected.size != 1 || start == null || date.before(start)) {
                    clearSelection(true)
                }
                select(calendarCellView, true)
            }
        }
    }

    private fun select(cell: CalendarCellView, notify: Boolean) {
        if (!selected.contains(cell)) selected.add(cell)
        paint()
        if (notify) cell.date?.let { listener?.onDateSelected(it) }
    }

    private fun clearSelection(notify: Boolean) {
        val old = ArrayList(selected)
        selected.clear()
        paint()
        if (notify) old.forEach { cell -> cell.date?.let { listener?.onDateUnselected(it) } }
    }

    /** Marks the selected days, and in range mode the days between the two ends. */
    private fun paint() {
        val first = selected.firstOrNull()?.date
        val last = selected.lastOrNull()?.date
        cells.forEach { cell ->
            val date = cell.date
            val inRange = mode == SelectionMode.RANGE && first != null && last != null && date != null &&
                !date.before(first) && !date.after(last)
            cell.isSelected = selected.contains(cell) || inRange
            cell.setBackgroundColor(if (cell.isSelected) Color.parseColor("#5891D8") else Color.TRANSPARENT)
        }
    }

    private fun startOfDay(date: Date): Calendar = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    private fun sameDay(a: Date?, b: Date?): Boolean =
        a != null && b != null && startOfDay(a).timeInMillis == startOfDay(b).timeInMillis
}
