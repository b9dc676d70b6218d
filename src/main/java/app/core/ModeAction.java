package app.core;

import config.ConfigData;

public final class ModeAction implements common.EventDispatcher.Event {
    public final int variant;
    public final ConfigData config;

    /**
     * Queue zero detaches then flushes; any other value applies the config then commits.
     */
    public ModeAction(int queue, AccountLimits.SyncAction action, ConfigData id) {
        this.variant = queue;
        this.config = id;
    }

    @Override
    public final void invoke(Object obj) {
        switch (this.variant) {
            case 0:
                AccountLimits limits = (AccountLimits) obj;
                limits.detach();
                limits.flush();
                return;
            default:
                AccountLimits limits2 = (AccountLimits) obj;
                // The config may be null if the constructor was given null; it is passed on as is.
                limits2.applyConfig(this.config);
                limits2.commit();
                return;
        }
    }
}
