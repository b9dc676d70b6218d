/*
 * Stops the recording indicator: when it is active, clears the flag and removes pending blink and
 * timer posts from the handler. On the UI thread it then resets the timer text to zero elapsed and
 * shows the off icon.
 */
package app.live;

import com.pelvilor.manythingviewer.R;

public final class StopIndicatorTask implements Runnable {

    public final RecordingIndicator indicator;

    public StopIndicatorTask(RecordingIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void run() {
        if (indicator.active) {
            // The flag is cleared first so any task already running sees it false and does not
            // re-post itself.
            indicator.active = false;

            indicator.handler.removeCallbacks(indicator.blinkTask);
            indicator.handler.removeCallbacks(indicator.timerTask);

            indicator.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    indicator.timerView.setText(indicator.activity.
                            elapsedTime(0));
                    indicator.recordIcon.setImageResource(
                            R.drawable.record_off);
                    indicator.blinkOn = false;
                }
            });
        }
    }
}
