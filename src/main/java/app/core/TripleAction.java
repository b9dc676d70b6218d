package app.core;

public final class TripleAction implements common.EventDispatcher.Event {

    public TripleAction(AccountLimits.SyncAction action, String leading, long zero, long len) {
    }

    @Override
    public final void invoke(Object obj) {
        // Opens, loads, then completes, always in this order.
        AccountLimits limits = (AccountLimits) obj;
        limits.open();
        limits.load();
        limits.complete();
    }
}
