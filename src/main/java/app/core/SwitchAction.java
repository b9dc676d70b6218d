/*
 * Starts or stops an AccountLimits when dispatched as a common.EventDispatcher event.
 */
package app.core;

public final class SwitchAction implements common.EventDispatcher.Event {
    public final int variant;

    /**
     * The SyncAction argument is ignored; only stateKey is kept, where 0 means start and any other
     * value means stop.
     */
    public SwitchAction(AccountLimits.SyncAction action, int stateKey) {
        this.variant = stateKey;
    }

    @Override
    public final void invoke(Object obj) {
        switch (this.variant) {
            case 0:
                ((AccountLimits) obj).start();
                return;
            default:
                ((AccountLimits) obj).stop();
                return;
        }
    }
}
