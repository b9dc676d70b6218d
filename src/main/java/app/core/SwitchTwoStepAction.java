package app.core;

public final class SwitchTwoStepAction implements common.EventDispatcher.Event {
    public final int variant;

    /**
     * The action and flag are ignored; input zero pauses and any other value clears then releases.
     */
    public SwitchTwoStepAction(int input, AccountLimits.SyncAction action, boolean id) {
        this.variant = input;
    }

    @Override
    public final void invoke(Object obj) {
        switch (this.variant) {
            case 0:
                ((AccountLimits) obj).pause();
                return;
            default:
                AccountLimits limits = (AccountLimits) obj;
                // Clears before releasing so cleanup happens while resources are still held.
                limits.clear();
                limits.release();
                return;
        }
    }
}
