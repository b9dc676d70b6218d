// Stand-in for libstreaming's MediaCodecInputStream, renamed in the app: an InputStream over the
// output buffers of a MediaCodec encoder.
package packetizer;

import android.media.MediaCodec;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import session.CameraSession;

public class MediaCodecWriter extends InputStream {
    public final MediaCodec mMediaCodec;
    public final CameraSession.FrameClock clock;
    public final int index;
    public SurfaceWriter surfaceWriter;
    public boolean surfaceMode = false;
    public volatile boolean running = true;
    public final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private ByteBuffer mBuffer = null;
    private int mIndex = -1;

    public MediaCodecWriter(MediaCodec mediaCodec) {
        this(mediaCodec, null, 0);
    }

    public MediaCodecWriter(MediaCodec mediaCodec, CameraSession.FrameClock clock, int index) {
        this.mMediaCodec = mediaCodec;
        this.clock = clock;
        this.index = index;
    }

    @Override
    public void close() {
        running = false;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            while (mBuffer == null) {
                if (!running || Thread.interrupted()) return -1;
                mIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 500000);
                if (mIndex >= 0) {
                    mBuffer = mMediaCodec.getOutputBuffer(mIndex);
                    mBuffer.position(mBufferInfo.offset);
                    mBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
                    if (clock != null && clock.enabled && clock.startTime == 0) {
                        clock.startTime = mBufferInfo.presentationTimeUs;
                    }
                }
            }
            int n = Math.min(length, mBuffer.remaining());
            mBuffer.get(buffer, offset, n);
            if (!mBuffer.hasRemaining()) {
                mMediaCodec.releaseOutputBuffer(mIndex, false);
                mBuffer = null;
            }
            return n;
        } catch (RuntimeException e) {
            throw new IOException(e.toString());
        }
    }

    @Override
    public int available() {
        return mBuffer != null ? mBuffer.remaining() : 0;
    }
}
