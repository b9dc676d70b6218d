package app.ui.handlers;

import com.pelvilor.manythingviewer.Activities.ActivitySiteSurvey;

/**
 * Counts the displayed kbps value from a start value to a target value one step at a time,
 * sleeping a share of the given duration (in seconds) between the steps.
 */
public final class ThresholdAnimator implements Runnable {

    public final ActivitySiteSurvey survey;
    public final double durationSecs;
    public final int stepCount;
    public final int startValue;
    public final int targetValue;

    public ThresholdAnimator(ActivitySiteSurvey survey,
                             int targetValue,
                             int startValue,
                             double durationSecs,
                             int stepCount) {
        this.survey = survey;
        this.startValue = startValue;
        this.targetValue = targetValue;
        this.durationSecs = durationSecs;
        this.stepCount = stepCount;
    }

    @Override
    public void run() {
        // SHIM FOR ANIMATING ACROSS SECS
        int current = startValue;
        long timedMs = 0;
        // Steps by one each pass, so the loop always ends at the target; start equal to target
        // shows nothing.
        while (current != targetValue) {
            // A final copy is needed to hand the current value to the UI runnable.
            final int showing = current;
            survey.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    survey.speedText.setText(String.format("%s kbps", showing));
                }
            });
            long idealSleepMs = (long) (durationSecs * 1000);
            // Each step sleeps duration / stepCount, e.g. 2 s over 40 steps is 50 ms; stepCount 0
            // throws ArithmeticException.
            long sleepMs = idealSleepMs / stepCount;
            try {
                timedMs += sleepMs;
                // Runs on a background thread; calling run on the UI thread would block it for the
                // whole duration.
                Thread.sleep(sleepMs);
            } catch (InterruptedException e) {
                // keep stepping towards the target
            }
            // move towards the target
            if (current <= targetValue) {
                current++;
            } else {
                current--;
            }
        }
    }
}
