package app.core;

public final class LongStateAction implements common.EventDispatcher.Event {
    public final AccountLimits.SyncAction action;
    public final int count;
    public final long timestamp;

    /**
     * The last argument is ignored; only action, count and timestamp reach updateCount.
     */
    public LongStateAction(AccountLimits.SyncAction action, int value, long timestamp, long key) {
        this.action = action;
        this.count = value;
        this.timestamp = timestamp;
    }

    @Override
    public final void invoke(Object obj) {
        long j = this.timestamp;
        ((AccountLimits) obj).updateCount(this.action, this.count, j);
    }
}
