// Stand-in for Material Calendar View (com.prolificinteractive:material-calendarview 1.4.x,
// published only on JCenter, which no longer serves it). Decides which days to decorate and how.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
