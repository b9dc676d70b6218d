package app.core;

import app.core.b_2;

/**
 * Only J is called on the listener; constructor arguments are dropped.
 */
public final class BasicAction implements com.google.android.exoplayer2.util.ListenerSet.Event {
    public BasicAction(final int type, final b_2.a_2 eventTime, final boolean b) {
    }

    @Override
    public final void invoke(final Object o) {
        ((b_2)o).J();
    }
}
