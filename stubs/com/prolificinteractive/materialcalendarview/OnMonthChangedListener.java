// Stand-in for Material Calendar View (com.prolificinteractive:material-calendarview 1.4.x,
// published only on JCenter, which no longer serves it). Told when the shown month changes.
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
