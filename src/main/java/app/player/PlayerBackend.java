/*
 * Contract behind ExoPlayerImpl and FfmpegPlayer. A source is prepared with an event listener,
 * then state is queried and the player is released.
 */
package app.player;

public interface PlayerBackend {
    boolean isReady();

    void setVisibility(int visibility);

    void release();

    int getState();

    void stop();

    void setErrorReporter(ErrorReporter analytics);

    void prepare(media.MediaSource src, PlayerEventListener eventListener);
}
