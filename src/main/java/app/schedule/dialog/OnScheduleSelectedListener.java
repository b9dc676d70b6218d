/*
 * Callback through which an implementer receives a chosen PositionHolder.
 */
package app.schedule.dialog;

import app.scheduling.PositionHolder;

public interface OnScheduleSelectedListener {
    void onScheduleSelected(PositionHolder position);
}
