/*
 * Base player backend with a state code and a replaceable ErrorReporter. stop does nothing here.
 */
package app.player;

public abstract class AbstractPlayer implements PlayerBackend {
    // Starts out released (6); prepare() moves it to 2
    public int state = 6;
    /**
     * The default reporter has no queue, so errors are dropped until setErrorReporter supplies
     * one.
     */
    public ErrorReporter errorReporter = new ErrorReporter(null);

    @Override
    public void stop() {

    }

    @Override
    public void setErrorReporter(ErrorReporter analytics) {
        errorReporter = analytics;
    }
}
