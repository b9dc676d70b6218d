package app.util;

/**
 * A mutable box for one value, shared between a presenter and the callbacks of a request so a
 * callback can hand a result (a dialog, a cloud id, ...) to a later one.
 */
public final class Holder {
    public Object value;
}
