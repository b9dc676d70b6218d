// Stand-in for OmRecorder (com.kailashdabhi:om-recorder 1.1.5, package omrecorder; it was only
// published on JCenter, which no longer serves it). Pulls chunks from the source until stopped and hands each to the
// listener and the write action.
package omrecorder;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.OutputStream;

public interface PullTransport {
    void start(OutputStream outputStream) throws IOException;

    void stop();

    PullableSource pullableSource();

    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    final class Default implements PullTransport {
        private final PullableSource pullableSource;
        private final OnAudioChunkPulledListener onAudioChunkPulledListener;
        private final WriteAction writeAction;

        public Default(PullableSource pullableSource, OnAudioChunkPulledListener onAudioChunkPulledListener,
                       WriteAction writeAction) {
            this.pullableSource = pullableSource;
            this.onAudioChunkPulledListener = onAudioChunkPulledListener;
            this.writeAction = writeAction;
        }

        @Override public void start(OutputStream outputStream) throws IOException {
            final AudioRecord audioRecord = pullableSource.preparedToBePulled();
            final int size = pullableSource.pullSizeInBytes();
            final AudioChunk.Bytes chunk = new AudioChunk.Bytes(new byte[size]);
            while (pullableSource.isEnableToBePulled()) {
                final int count = audioRecord.read(chunk.toBytes(), 0, size);
                if (count > 0) {
                    chunk.readCount(count);
                    if (onAudioChunkPulledListener != null) {
                        onAudioChunkPulledListener.onAudioChunkPulled(chunk);
                    }
                    writeAction.execute(chunk, outputStream);
                }
            }
        }

        @Override public void stop() {
            pullableSource.isEnableToBePulled(false);
            pullableSource.audioRecord().stop();
            pullableSource.audioRecord().release();
        }

        @Override public PullableSource pullableSource() {
            return pullableSource;
        }
    }
}
