package app.live;

public final class SyncLock {
    /**
     * Single process-wide monitor; every block synchronizing on it excludes the others.
     */
    public static final Object LOCK = new Object();

    static {
        new Runnable() {
            public final void run() {
                synchronized (SyncLock.LOCK) {
                }
            }
        };
    }
}
