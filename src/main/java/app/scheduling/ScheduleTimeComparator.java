/*
 * Orders schedule events by clock time by removing the colons and comparing the digits as numbers.
 * For example, "08:30" becomes 830 and "14:05" becomes 1405, so 08:30 sorts first.
 */
package app.scheduling;

import java.util.Comparator;

import app.schedule.model.ScheduleEvent;

public final class ScheduleTimeComparator implements Comparator<ScheduleEvent> {

    @Override
    public final int compare(ScheduleEvent schedA, ScheduleEvent schedB) {

        // Convert time string to integer
        int timeA = Integer.parseInt(schedA.getTime().replaceAll(":", ""));
        int timeB = Integer.parseInt(schedB.getTime().replaceAll(":", ""));

        return timeA - timeB;
    }
}
