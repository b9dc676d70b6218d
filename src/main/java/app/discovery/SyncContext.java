/*
 * Shared state for a device sync: the presenter to refresh, labels still awaited, and an
 * IP-to-serial cache filled by DeviceSyncHandler.
 */
package app.discovery;

import java.util.HashMap;
import java.util.HashSet;

public final class SyncContext
{
	public final HashSet pending;
	public final HashMap cache;
	public final DeviceAuthPresenter session;
	
	public SyncContext(final DeviceAuthPresenter session) {
		this.session = session;
		this.pending = new HashSet();
		this.cache = new HashMap();
	}
}
