/*
 * Waits up to timeoutSeconds for a permit on the shared semaphore. On timeout it marks the state
 * as timed out and, if the attempt is no longer active, shows a connection error.
 */
package app.iot;

import app.install2.InstallTypePresenter;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class ConnectTimeoutTask implements Callable
{
	public final ConnectState state;
	public final int timeoutSeconds;
	
	public ConnectTimeoutTask(final ConnectState state, final int timeoutSeconds) {
		this.state = state;
		this.timeoutSeconds = timeoutSeconds;
	}
	
	@Override
	public final Object call() {
		final ConnectState state = this.state;
		final int timeoutSeconds = this.timeoutSeconds;
		state.getClass();
		try {
			if (!state.semaphore.tryAcquire(timeoutSeconds, TimeUnit.SECONDS)) {
				state.timedOut = true;
				if (!state.active) {
					((InstallTypePresenter)state.owner).view.showConnectionError();
				}
			}
		}
		catch (InterruptedException ex) {
			ex.toString();
		}
		return Boolean.TRUE;
	}
}
