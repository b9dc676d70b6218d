// Stand-in for OmRecorder (com.kailashdabhi:om-recorder 1.1.5, package omrecorder; it was only
// published on JCenter, which no longer serves it). One buffer of PCM audio read from the source.
package omrecorder;

public interface AudioChunk {
    /** The bytes read; only the first readCount() of them are audio. */
    byte[] toBytes();

    int readCount();

    final class Bytes implements AudioChunk {
        private final byte[] bytes;
        private int readCount;

        Bytes(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override public byte[] toBytes() { return bytes; }

        @Override public int readCount() { return readCount; }

        void readCount(int count) { readCount = count; }
    }
}
