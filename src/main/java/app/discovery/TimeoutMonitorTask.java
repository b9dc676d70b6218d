/*
 * Waits on an io thread for a stop signal and runs the timeout action if none arrives in time.
 */
package app.discovery;

import app.camera3.CameraDevice;

import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class TimeoutMonitorTask implements Callable
{
	public final TimeoutMonitor monitor;
	public final Semaphore semaphore;
	public final Runnable onTimeout;
	public final CameraDevice device;
	
	public TimeoutMonitorTask(final TimeoutMonitor monitor, final Semaphore semaphore, final Runnable onTimeout, final CameraDevice device) {
		this.monitor = monitor;
		this.semaphore = semaphore;
		this.onTimeout = onTimeout;
		this.device = device;
	}
	
	@Override
	public final Object call() {
		final Semaphore semaphore = this.semaphore;
		final Runnable onTimeout = this.onTimeout;
		final CameraDevice device = this.device;
		this.monitor.getClass();
		try {
			// Forty seconds without a release runs onTimeout on this io thread, then frees the
			// device's map entry so a new monitor can start. A release from stopTimeoutMonitor
			// skips both steps.
			if (!semaphore.tryAcquire(40L, TimeUnit.SECONDS)) {
				onTimeout.run();
				this.monitor.semaphores.remove(device);
			}
		}
		catch (InterruptedException ex) {
			ex.toString();
		}
		return Boolean.TRUE;
	}
}
