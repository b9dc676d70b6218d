package app.core;

public final class ResumeAction implements common.EventDispatcher.Event {

    /**
     * Every argument is ignored; the event carries no state.
     */
    public ResumeAction(AccountLimits.SyncAction action, int i, long j, long j2) {
    }

    @Override
    public final void invoke(Object obj) {
        ((AccountLimits) obj).resume();
    }
}
