package app.core;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

/**
 * Serves both as a dispatcher event that finishes the limits and as a component factory.
 */
public final class FinishAction implements common.EventDispatcher.Event, ComponentFactory {
    public FinishAction() {
    }

    @Override
    public void invoke(Object obj) {
        ((AccountLimits) obj).finish();
    }

    @Override
    public Object create(ComponentContainer container) {
        return FirebaseInstallationsRegistrar.a(container);
    }

    /**
     * All arguments are ignored; this builds the same event as the no-argument constructor.
     */
    public FinishAction(int index, long time, AccountLimits.SyncAction action) {
    }
}
