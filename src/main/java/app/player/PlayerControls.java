/*
 * Position, duration, buffer percentage and seek operations for a playing stream.
 */
package app.player;

public interface PlayerControls {
    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    int getBufferPercentage();

    void seekTo(int pos);
}
