package app.updates;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

/**
 * Shows a chosen date's text on the screen's date label, on the UI thread. Kind 7: the
 * ActivityCoverFlowStream calendar date ("dd MMM yyyy") once a day is selected.
 */
public final class DateTextTask implements Runnable {

    public final int kind;
    public final Object target;
    public final String text;

    public DateTextTask(int kind, Object target, String text) {
        this.kind = kind;
        this.target = target;
        this.text = text;
    }

    @Override
    public void run() {
        ((ActivityCoverFlowStream) target).calendarDateText.setText(text);
    }
}
