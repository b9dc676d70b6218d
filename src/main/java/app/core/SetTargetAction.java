package app.core;

import java.io.IOException;

import source.SourceInfo;
import source.SourceTarget;

public final class SetTargetAction implements common.EventDispatcher.Event {
    public final SourceTarget target;

    /**
     * Only the target is stored; the action, source info, exception and flag are discarded.
     */
    public SetTargetAction(AccountLimits.SyncAction value, SourceInfo key, SourceTarget target, IOException s, boolean j) {
        this.target = target;
    }

    @Override
    public final void invoke(Object obj) {
        // Hands the stored target over unchanged, including when it is null.
        SourceTarget sourceTarget = this.target;
        ((AccountLimits) obj).setTarget(sourceTarget);
    }
}
