package app.ptz;

/**
 * The PTZ commands the control buttons send: single steps, continuous starts, and stop.
 */
public interface PtzCommands {
    void panLeft();

    void panRight();

    void tiltUp();

    void tiltDown();

    void zoomIn();

    void zoomOut();

    void panLeftStart();

    void panRightStart();

    void tiltUpStart();

    void tiltDownStart();

    void zoomInStart();

    void zoomOutStart();

    void stop();

    boolean isMoving();
}
