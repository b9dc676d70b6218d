/*
 * Runnable whose run does nothing, so posting it only queues an empty task.
 */
package app.ui.handlers;

public final class UploadNoOpRunnable implements Runnable {
    @Override
    public final void run() {
    }
}
