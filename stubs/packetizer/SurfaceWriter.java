// Stand-in for libstreaming's H264Packetizer (net.majorkernelpanic.streaming.rtp), renamed in the
// app. The real one splits the H.264 stream into RTP packets for the RTSP publisher; this one
// runs the same read loop on its own thread and hands each chunk it reads to an optional sink
// (the app's RTSP publisher is not in the tree), counting the bytes.
package packetizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SurfaceWriter implements Runnable {
    public InputStream inputStream;
    /** Where the encoded stream goes; null drops it. */
    public OutputStream destination;
    public volatile long bytesSent = 0;
    private Thread thread;

    /** Resets the counters before a surface encoder starts feeding it. */
    public void initialize() {
        bytesSent = 0;
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this, "Packetizer");
            thread.start();
        }
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
            }
            thread = null;
        }
    }

    @Override
    public void run() {
        byte[] buffer = new byte[65536];
        try {
            while (!Thread.interrupted()) {
                int n = inputStream.read(buffer, 0, buffer.length);
                if (n < 0) break;
                if (n > 0 && destination != null) destination.write(buffer, 0, n);
                bytesSent += n;
            }
        } catch (IOException e) {
        }
    }
}
