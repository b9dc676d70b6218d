/*
 * Runs once on an io thread to decide, after waiting up to ten seconds on the controller's
 * ackSemaphore, whether to resend the discover request, give up, or record success.
 */
package app.discovery;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class DiscoverRetryTask implements Callable
{
	public final DiscoverController controller;
	public final int timeoutSeconds;
	
	public DiscoverRetryTask(final DiscoverController controller) {
		this.controller = controller;
		this.timeoutSeconds = 10;
	}
	
	@Override
	public final Object call() {
		final DiscoverController controller = this.controller;
		final int timeoutSeconds = this.timeoutSeconds;
		controller.getClass();
		try {
			// A permit within the timeout ends the check silently. On timeout with discovery still
			// inactive, it resends up to 12 times, so failure is reported after 13 timeouts, about
			// 130 seconds. If discovery has become active, it logs success and resets the count.
			if (!controller.ackSemaphore.tryAcquire(timeoutSeconds, TimeUnit.SECONDS)) {
				if (!controller.discoveryActive) {
					if (controller.retryCount < 12) {
						controller.getAnalytics().logEvent("discover_action_retry");
						++controller.retryCount;
						controller.sendDiscover();
					}
					else {
						controller.getAnalytics().logEvent("discover_action_failed");
						controller.onDiscoverFailed();
					}
				}
				else {
					controller.getAnalytics().logEvent("discover_action_success");
					controller.retryCount = 0;
				}
			}
		}
		catch (InterruptedException ex) {
			ex.toString();
		}
		return Boolean.TRUE;
	}
}
