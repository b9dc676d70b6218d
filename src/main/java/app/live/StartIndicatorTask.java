/*
 * Starts the recording indicator: if it is not already active, posts its blink and timer tasks to
 * the handler and marks it active; running it again while active does nothing.
 */
package app.live;

public final class StartIndicatorTask implements Runnable {

    public final RecordingIndicator indicator;

    public StartIndicatorTask(RecordingIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void run() {
        if (!indicator.active) {
            if (null != indicator.handler)
                indicator.handler.post(indicator.blinkTask);
            if (null != indicator.handler)
                indicator.handler.post(indicator.timerTask);

            indicator.active = true;
        }
    }
}
