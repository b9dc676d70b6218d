package gestures;

/**
 * Told about a horizontal swipe on an unzoomed view: 0 is a swipe to the right (next), 1 a swipe
 * to the left (previous).
 */
public interface GestureCallback {
    void navigateEvent(int direction);
}
