// Stand-in for the app's modified libstreaming RtspClient (net.majorkernelpanic.streaming.rtsp),
// renamed: the RTSP publisher's thread state. Only what the camera code touches is here; the
// publishing itself is not in the tree.
package rtsp;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public class RtspConnection {
    public static final Object lock = new Object();
    public volatile boolean resumed = false;
    public HandlerThread handlerThread;
    public Handler handler;

    public void log(String message) {
        Log.d("RtspClient", message);
    }

    /** Stops the client's thread; resuming makes a new one. */
    public void pause() {
        synchronized (lock) {
            if (!resumed) return;
            log("Pausing RTSPClient");
            if (handlerThread != null) {
                handlerThread.quitSafely();
                handlerThread = null;
            }
            handler = null;
            resumed = false;
        }
    }
}
