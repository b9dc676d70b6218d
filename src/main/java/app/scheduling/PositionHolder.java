package app.scheduling;

/**
 * Holds a schedule item position; -1 when unset.
 **/
public final class PositionHolder {

    /**
     * A value of -1 means no position has been set.
     */
    public int position = -1;
}
