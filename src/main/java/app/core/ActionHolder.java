package app.core;

import app.core.b_2;

/**
 * Constructor arguments are not kept; only K is called on the listener.
 */
public final class ActionHolder implements t3.n_2.a_2 {
    public ActionHolder(final int type, final long a, final b_2.a_2 eventTime) {
    }    @Override
    public final void e(final Object o) {
        ((b_2)o).K();
    }
}
