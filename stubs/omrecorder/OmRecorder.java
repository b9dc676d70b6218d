// Stand-in for OmRecorder (com.kailashdabhi:om-recorder 1.1.5, package omrecorder; it was only
// published on JCenter, which no longer serves it). Makes WAV recorders: the PCM is written to the file on a thread of its
// own, and the RIFF header is written with the final sizes when the recording stops.
package omrecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class OmRecorder {

    private OmRecorder() {
    }

    public static Recorder wav(PullTransport pullTransport, File file) {
        return new Wav(pullTransport, file);
    }

    static final class Wav implements Recorder {
        private static final int HEADER_SIZE = 44;
        private final PullTransport pullTransport;
        private final File file;
        private Thread thread;

        Wav(PullTransport pullTransport, File file) {
            this.pullTransport = pullTransport;
            this.file = file;
        }

        @Override public void startRecording() {
            thread = new Thread(new Runnable() {
                @Override public void run() {
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(new byte[HEADER_SIZE]);
                        pullTransport.start(out);
                    } catch (IOException e) {
                        e.toString();
                    }
                }
            }, "OmRecorder");
            thread.start();
        }

        @Override public void stopRecording() throws IOException {
            pullTransport.stop();
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            writeHeader(pullTransport.pullableSource().config());
        }

        private void writeHeader(AudioRecordConfig config) throws IOException {
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                final long dataSize = raf.length() - HEADER_SIZE;
                final int channels = config.channelPositionMask() == android.media.AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
                final int bits = config.bitsPerSample();
                final int rate = config.frequency();
                final int byteRate = rate * channels * bits / 8;
                final java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(HEADER_SIZE)
                    .order(java.nio.ByteOrder.LITTLE_ENDIAN);
                header.put("RIFF".getBytes("US-ASCII")).putInt((int) (dataSize + 36))
                    .put("WAVE".getBytes("US-ASCII")).put("fmt ".getBytes("US-ASCII"))
                    .putInt(16).putShort((short) 1).putShort((short) channels).putInt(rate).putInt(byteRate)
                    .putShort((short) (channels * bits / 8)).putShort((short) bits)
                    .put("data".getBytes("US-ASCII")).putInt((int) dataSize);
                raf.seek(0);
                raf.write(header.array());
            }
        }
    }
}
