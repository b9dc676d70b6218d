// Stand-in for OmRecorder (com.kailashdabhi:om-recorder 1.1.5, package omrecorder; it was only
// published on JCenter, which no longer serves it). An AudioRecord that a PullTransport reads from, optionally with the
// platform's noise suppressor and automatic gain control switched on.
package omrecorder;

import android.media.AudioRecord;

public interface PullableSource {
    AudioRecord audioRecord();

    AudioRecordConfig config();

    int pullSizeInBytes();

    void isEnableToBePulled(boolean enabledToBePulled);

    boolean isEnableToBePulled();

    /** Starts the AudioRecord and marks the source as pullable. */
    AudioRecord preparedToBePulled();

    class Default implements PullableSource {
        private final AudioRecordConfig config;
        private final int pullSizeInBytes;
        private AudioRecord audioRecord;
        private volatile boolean pull;

        public Default(AudioRecordConfig config) {
            this.config = config;
            this.pullSizeInBytes = AudioRecord.getMinBufferSize(config.frequency(),
                config.channelPositionMask(), config.audioEncoding());
        }

        @Override public synchronized AudioRecord audioRecord() {
            if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                audioRecord = new AudioRecord(config.audioSource(), config.frequency(),
                    config.channelPositionMask(), config.audioEncoding(), pullSizeInBytes);
            }
            return audioRecord;
        }

        @Override public AudioRecordConfig config() { return config; }

        @Override public int pullSizeInBytes() { return pullSizeInBytes; }

        @Override public void isEnableToBePulled(boolean enabledToBePulled) { pull = enabledToBePulled; }

        @Override public boolean isEnableToBePulled() { return pull; }

        @Override public AudioRecord preparedToBePulled() {
            final AudioRecord record = audioRecord();
            record.startRecording();
            isEnableToBePulled(true);
            return record;
        }
    }

    class Base implements PullableSource {
        final PullableSource pullableSource;

        Base(PullableSource pullableSource) {
            this.pullableSource = pullableSource;
        }

        @Override public AudioRecord audioRecord() { return pullableSource.audioRecord(); }

        @Override public AudioRecordConfig config() { return pullableSource.config(); }

        @Override public int pullSizeInBytes() { return pullableSource.pullSizeInBytes(); }

        @Override public void isEnableToBePulled(boolean enabledToBePulled) {
            pullableSource.isEnableToBePulled(enabledToBePulled);
        }

        @Override public boolean isEnableToBePulled() { return pullableSource.isEnableToBePulled(); }

        @Override public AudioRecord preparedToBePulled() { return pullableSource.preparedToBePulled(); }
    }

    class NoiseSuppressor extends Base {
        public NoiseSuppressor(PullableSource pullableSource) {
            super(pullableSource);
        }

        @Override public AudioRecord preparedToBePulled() {
            if (android.media.audiofx.NoiseSuppressor.isAvailable()) {
                final android.media.audiofx.NoiseSuppressor effect =
                    android.media.audiofx.NoiseSuppressor.create(audioRecord().getAudioSessionId());
                if (effect != null) {
                    effect.setEnabled(true);
                }
            }
            return super.preparedToBePulled();
        }
    }

    class AutomaticGainControl extends Base {
        public AutomaticGainControl(PullableSource pullableSource) {
            super(pullableSource);
        }

        @Override public AudioRecord preparedToBePulled() {
            if (android.media.audiofx.AutomaticGainControl.isAvailable()) {
                final android.media.audiofx.AutomaticGainControl effect =
                    android.media.audiofx.AutomaticGainControl.create(audioRecord().getAudioSessionId());
                if (effect != null) {
                    effect.setEnabled(true);
                }
            }
            return super.preparedToBePulled();
        }
    }
}
