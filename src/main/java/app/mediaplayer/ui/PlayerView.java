package app.mediaplayer.ui;

/**
 * The tutorial video view that a {@link PlayerStopper} drives.
 */
public interface PlayerView {
}
