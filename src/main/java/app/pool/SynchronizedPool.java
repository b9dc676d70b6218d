package app.pool;

import androidx.core.util.Pools;

public final class SynchronizedPool<T> extends Pools.SimplePool<T> {
	public final Object lock = new Object();
	
	public SynchronizedPool(final int maxPoolSize) {
		// Both acquire and release take the same lock, so one pool instance can be shared across
		// threads.
		super(maxPoolSize);
	}
			
	@Override
	public T acquire() {
		synchronized (lock) {
			return super.acquire();
		}
	}
	
	@Override
	public boolean release(T instance) {
		synchronized (lock) {
			return super.release(instance);
		}
	}
}
