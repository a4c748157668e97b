/*
 * Callback that receives the CalendarCellView passed when a cell is selected.
 */
package unnamed;

import com.ralvalix.driver.util.range_calendar.CalendarCellView;

public interface CalendarCellListener {

    void onCellSelected(CalendarCellView calendarCellView);

}
