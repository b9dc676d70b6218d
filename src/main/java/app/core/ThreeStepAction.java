package app.core;

public final class ThreeStepAction implements common.EventDispatcher.Event {

    public ThreeStepAction(AccountLimits.SyncAction action, String totalTicks, long sleepMillis, long input) {
    }

    /**
     * The three calls run in a fixed order: prepare, begin, then complete.
     */
    @Override
    public final void invoke(Object obj) {
        AccountLimits limits = (AccountLimits) obj;
        limits.prepare();
        limits.begin();
        limits.complete();
    }
}
