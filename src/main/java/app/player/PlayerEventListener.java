package app.player;

/**
 * Receives the playback state of a PlayerBackend: 0 playing, 1 stopped, 2 error, 3 end of stream.
 */
public interface PlayerEventListener {
    void onStateChanged(int state);
}
