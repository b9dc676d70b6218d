package app.mvp;

/**
 * A screen presenter as its fragment drives it: started on resume, paused on pause and stopped when
 * the fragment detaches.
 */
public interface Presenter {
    void start();

    void pause();

    void stop();
}
