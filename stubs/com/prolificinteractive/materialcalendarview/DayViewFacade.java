// Stand-in for Material Calendar View (com.prolificinteractive:material-calendarview 1.4.x,
// published only on JCenter, which no longer serves it). Collects a decorator's spans and disabled flag for the days it decorates.
package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {
    final List<Object> spans = new ArrayList<>();
    boolean daysDisabled;

    DayViewFacade() {
    }

    public void addSpan(Object span) {
        spans.add(span);
    }

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }
}
