package app.core;

import app.core.b_2;

/**
 * Constructor arguments are not kept; only K is called on the listener.
 */
public final class ActionHolder implements com.google.android.exoplayer2.util.ListenerSet.Event {
    public ActionHolder(final int type, final long a, final b_2.a_2 eventTime) {
    }    @Override
    public final void invoke(final Object o) {
        ((b_2)o).K();
    }
}
