/*
 * Runs one 40-second timeout per CameraDevice. Starting stores a zero-permit semaphore for the
 * device and launches a TimeoutMonitorTask that waits on it. Stopping releases that semaphore, so
 * the task returns without firing. The map, keyed by CameraDevice equality, is shared with the
 * task, which removes the entry itself after a timeout.
 */
package app.discovery;

import app.camera3.CameraDevice;

import java.util.HashMap;
import java.util.concurrent.Semaphore;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public final class TimeoutMonitor
{
	public final CompositeDisposable disposables;
	public final HashMap semaphores;
	
	public TimeoutMonitor() {
		this.disposables = new CompositeDisposable();
		this.semaphores = new HashMap<CameraDevice, Semaphore>();
	}
	
	public final void stopTimeoutMonitor(final CameraDevice key) {
		final Semaphore semaphore = (Semaphore)this.semaphores.get(key);
		if (semaphore != null) {
			semaphore.release();
		}
		this.semaphores.remove(key);
	}
	
	public final void startTimeoutMonitor2(final CameraDevice key, final Runnable runnable) {
		// A second start for a device that is already monitored is ignored, and so is its
		// runnable.
		if (this.semaphores.containsKey(key)) {
			String.format("startTimeoutMonitor(%s) Already monitoring!", key.shadowId);
			return;
		}
		final Semaphore semaphore = new Semaphore(0);
		this.semaphores.put(key, semaphore);
		final TimeoutMonitorTask rxTask = new TimeoutMonitorTask(this, semaphore, runnable, key);
		final Single single = Single.fromCallable(rxTask);
		final Scheduler scheduler = Schedulers.io();
		final Disposable observer = single.subscribeOn(scheduler).observeOn(scheduler).subscribe();
		this.disposables.add(observer);
	}
}
