/*
 * Names the view type that ScheduleEditor is built with; it adds nothing to ScheduleView.
 */
package app.scheduling;

public interface ScheduleScreen extends ScheduleView {
}
