package app.login;

/**
 * A login listener that is also told as soon as the probe has started (device marked rebooting).
 */
public interface ImmediateCallback extends LoginResultListener {
    void onProbeStarted();
}
