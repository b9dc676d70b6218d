/*
 * Holds one FFmpeg relay's input URL, UDP output URL, task id and callback.
 */
package app.player;

public final class StreamConfig {
    public String outputUrl = "udp://127.0.0.1:1234";
    public String inputUrl = "";
    public long taskId;
    public StreamCallback callback;

    public interface StreamCallback {

    }
}
