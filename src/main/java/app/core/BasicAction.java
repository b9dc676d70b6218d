package app.core;

import app.core.b_2;

/**
 * Only J is called on the listener; constructor arguments are dropped.
 */
public final class BasicAction implements t3.n_2.a_2 {
    public BasicAction(final int type, final b_2.a_2 eventTime, final boolean b) {
    }

    @Override
    public final void e(final Object o) {
        ((b_2)o).J();
    }
}
