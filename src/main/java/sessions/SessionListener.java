package sessions;

/**
 * Receives the body of a successful (2xx) session request; SwitchTask kind 14 calls it.
 */
public interface SessionListener {
    void onBody(String body);
}
