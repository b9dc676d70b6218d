/*
 * Shared state between a connection attempt and its ConnectTimeoutTask: a zero-permit semaphore
 * whose release ends the wait, volatile flags read and written across threads, and the owner to
 * report failure to.
 */
package app.iot;

import java.util.concurrent.Semaphore;
import io.reactivex.disposables.CompositeDisposable;

public final class ConnectState
{
	public volatile boolean active;
	public volatile boolean timedOut;
	public final CompositeDisposable disposables;
	public final Semaphore semaphore;
	public final ConnectListener owner;
	public final int timeoutSeconds;
	
	public ConnectState(final ConnectListener owner) {
		this.active = true;
		this.timedOut = false;
		this.disposables = new CompositeDisposable();
		this.semaphore = new Semaphore(0);
		this.owner = owner;
		this.timeoutSeconds = 30;
	}
	
	public interface ConnectListener
	{
	}
}
