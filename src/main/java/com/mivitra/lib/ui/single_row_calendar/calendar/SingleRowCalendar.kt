package com.mivitra.lib.ui.single_row_calendar.calendar

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import unnamed.CalendarAdapter
import unnamed.CalendarChangeListener
import unnamed.CalendarSelectionPolicy
import unnamed.CalendarUtils
import unnamed.CalendarViewManager

/**
 * A horizontal strip of dates. Set the view manager, listener, selection policy and dates, then
 * call init. A tap selects one date (deselecting the others) or deselects the tapped one; the
 * listener hears each change.
 */
class SingleRowCalendar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var viewManager: CalendarViewManager? = null
    private var changeListener: CalendarChangeListener? = null
    private var selectionPolicy: CalendarSelectionPolicy? = null
    private var dates: List<Date> = emptyList()
    private var calendarAdapter: CalendarAdapter? = null
    private var viewSize = 0
    private var lastFirstVisible = -1

    /** Number of dates that share the strip's width when a view size is given. */
    var visibleItems = 7

    val selectedDates: List<Date>
        get() {
            val adapter = calendarAdapter ?: return emptyList()
            return adapter.selectedPositions.sorted().map { adapter.dates[it] }
        }

    fun setViewSize(width: Int) {
        viewSize = width
    }

    fun setCalendarViewManager(manager: CalendarViewManager) {
        viewManager = manager
    }

    fun setCalendarChangesObserver(listener: CalendarChangeListener) {
        changeListener = listener
    }

    fun setCalendarSelectionManager(policy: CalendarSelectionPolicy) {
        selectionPolicy = policy
    }

    fun setDates(list: List<Date>) {
        dates = list
        calendarAdapter?.setDates(list)
    }

    fun init() {
        val manager = viewManager ?: throw IllegalStateException("CalendarViewManager is not set")
        val adapter = CalendarAdapter(manager) { position -> onItemTapped(position) }
        if (viewSize > 0 && visibleItems > 0) adapter.itemWidth = viewSize / visibleItems
        adapter.setDates(dates)
        calendarAdapter = adapter
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        this.adapter = adapter
        clearOnScrollListeners()
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                changeListener?.onCalendarScroll(dx, dy)
                reportFirstVisible()
            }
        })
        lastFirstVisible = -1
        if (dates.isNotEmpty()) reportMonthYear(0)
        changeListener?.onCalendarReady()
    }

    /** Selects or deselects the date at position, telling the listener if the state changes. */
    fun select(position: Int, selected: Boolean) {
        setItemsSelected(listOf(position), selected)
    }

    fun deselect(position: Int) {
        setItemsSelected(listOf(position), false)
    }

    fun setItemsSelected(positions: List<Int>, selected: Boolean) {
        val adapter = calendarAdapter ?: return
        for (position in positions) {
            if (position < 0 || position >= adapter.dates.size) continue
            val changed = if (selected) adapter.selectedPositions.add(position)
            else adapter.selectedPositions.remove(position)
            if (!changed) continue
            adapter.notifyItemChanged(position)
            changeListener?.onDateSelected(selected, position, adapter.dates[position])
        }
    }

    private fun onItemTapped(position: Int) {
        val adapter = calendarAdapter ?: return
        if (adapter.isSelected(position)) {
            deselect(position)
            return
        }
        val date = adapter.dates[position]
        if (selectionPolicy?.isSelectable(position, date) == false) return
        setItemsSelected(adapter.selectedPositions.toList(), false)
        select(position, true)
    }

    private fun reportFirstVisible() {
        val manager = layoutManager as? LinearLayoutManager ?: return
        val first = manager.findFirstVisibleItemPosition()
        if (first == NO_POSITION || first == lastFirstVisible) return
        reportMonthYear(first)
    }

    private fun reportMonthYear(position: Int) {
        val date = dates.getOrNull(position) ?: return
        val previous = dates.getOrNull(lastFirstVisible)
        lastFirstVisible = position
        // Only a change of week, month or year is reported.
        if (previous != null &&
            CalendarUtils.formatWeekNumber(previous) == CalendarUtils.formatWeekNumber(date) &&
            CalendarUtils.formatMonthNumber(previous) == CalendarUtils.formatMonthNumber(date) &&
            CalendarUtils.formatYear(previous) == CalendarUtils.formatYear(date)) return
        changeListener?.onMonthYearChanged(
            CalendarUtils.formatWeekNumber(date),
            CalendarUtils.formatMonthNumber(date),
            CalendarUtils.formatMonth(date),
            CalendarUtils.formatYear(date),
            date
        )
    }
}
