package app.pool;

import app.util.ObjectPool;

public final class SynchronizedPool<T> extends ObjectPool<T> {
	public final Object lock = new Object();
	
	public SynchronizedPool(final int maxPoolSize) {
		// Both acquire and release take the same lock, so one pool instance can be shared across
		// threads.
		super(maxPoolSize, 1);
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
