// Stand-in for libstreaming's MediaStream (net.majorkernelpanic.streaming.MediaStream), in the
// renamed, modified form the app was built with; libstreaming is not served by any registry.
// It keeps the encoder state a video stream shares with its subclass, makes the local socket
// pair MediaRecorder writes into, and starts/stops the encoder and the packetizer.
package session;

import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import packetizer.SurfaceWriter;

public abstract class CameraSession {
    /** Encode with MediaRecorder through a local socket (libstreaming MODE_MEDIARECORDER_API). */
    public static final int MODE_MEDIARECORDER = 1;
    /** Encode preview buffers with MediaCodec (MODE_MEDIACODEC_API). */
    public static final int MODE_MEDIACODEC = 2;
    /** Encode from a MediaCodec input surface fed by the GL preview (MODE_MEDIACODEC_API_2). */
    public static final int MODE_MEDIACODEC_SURFACE = 5;

    /** 2: MediaRecorder writes into a pipe; otherwise into the local socket pair. */
    public static int sOutputMode = 2;
    /** Shared presentation clock of the surface encoders. */
    public static FrameClock sFrameClock = new FrameClock();
    /** The session being published. */
    public static CameraSession current;

    public int mMode = MODE_MEDIACODEC_SURFACE;
    public volatile boolean mStreaming = false;
    public MediaCodec mMediaCodec;
    public MediaCodec[] mMediaCodecs;
    public MediaRecorder mMediaRecorder;
    public SurfaceWriter mPacketizer = new SurfaceWriter();
    public ParcelFileDescriptor mParcelRead;
    public ParcelFileDescriptor mParcelWrite;
    public LocalSocket mReceiver;
    public LocalSocket mSender;
    private LocalServerSocket mLss;

    /** Timestamps of the surface encoders; startTime is the first frame's time (0 = not yet). */
    public static final class FrameClock {
        public boolean enabled = true;
        public long startTime = 0;
    }

    public CameraSession() {
    }

    public abstract String getFileExtension();

    public abstract void resetStartTime();

    public abstract void startEncoding() throws IOException;

    public abstract void startRecorder() throws IOException;

    public synchronized void prepareStream() throws IOException {
    }

    /** Makes the pipe or socket pair MediaRecorder writes into. */
    public void createSockets() throws IOException {
        if (sOutputMode == 2) {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            mParcelRead = pipe[0];
            mParcelWrite = pipe[1];
        } else {
            final String name = "libstreaming-" + System.nanoTime();
            mLss = new LocalServerSocket(name);
            mReceiver = new LocalSocket();
            mReceiver.connect(new LocalSocketAddress(name));
            mReceiver.setReceiveBufferSize(500000);
            mReceiver.setSoTimeout(3000);
            mSender = mLss.accept();
            mSender.setSendBufferSize(500000);
        }
    }

    public void closeSockets() {
        try {
            if (mParcelRead != null) mParcelRead.close();
            if (mParcelWrite != null) mParcelWrite.close();
            if (mReceiver != null) mReceiver.close();
            if (mSender != null) mSender.close();
            if (mLss != null) mLss.close();
        } catch (IOException e) {
        }
        mParcelRead = mParcelWrite = null;
        mReceiver = mSender = null;
        mLss = null;
    }

    /** Starts encoding with the API chosen by mMode. */
    public synchronized void start() throws IOException {
        prepareStream();
        if (mMode == MODE_MEDIARECORDER) {
            startRecorder();
        } else {
            startEncoding();
        }
    }

    /** Stops the packetizer and the encoders. */
    public synchronized void stop() {
        if (!mStreaming) return;
        try {
            mPacketizer.stop();
            if (mMode == MODE_MEDIARECORDER) {
                if (mMediaRecorder != null) {
                    mMediaRecorder.stop();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }
                closeSockets();
            } else {
                if (mMediaCodec != null) {
                    mMediaCodec.stop();
                    mMediaCodec.release();
                    mMediaCodec = null;
                }
                if (mMediaCodecs != null) {
                    for (int i = 0; i < mMediaCodecs.length; i++) {
                        if (mMediaCodecs[i] != null) {
                            mMediaCodecs[i].stop();
                            mMediaCodecs[i].release();
                            mMediaCodecs[i] = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        mStreaming = false;
    }
}
