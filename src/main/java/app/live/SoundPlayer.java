/*
 * Records talkback audio from the microphone to one fixed file in the talkback data directory and
 * plays downloaded talkback files. The mode field picks the recording path, and mode 2 is the one
 * selected: it drives MediaRecorder straight to an AAC MPEG-4 file. Mode 1 instead writes raw PCM
 * chunks on recordThread; encodeThread then feeds those chunks to a MediaCodec AAC encoder while
 * muxThread drains the encoder into a MediaMuxer. Playback is static, with playRecording and
 * stopPlayback sharing player, playerReady and lastPlayMillis so one clip plays at a time.
 */
package app.live;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import app.ui.handlers.TalkbackRecordingListener;

import app.pelvilor.util.PelvilorUtils;

import config.AppConfig;

import util.IoUtils;

public final class SoundPlayer implements TalkbackSession {

	// setup audio recording and playback
	public final static String outputPath;
	/**
	 * Set only in mode 1, to twice the minimum AudioRecord buffer for 44.1 kHz mono 16-bit; it
	 * also becomes the encoder's maximum input size.
	 */
	public int bufferSize;
	public final static Object playLock = new Object();

	// recording thread and stream
	public Thread recordThread;
	public AudioRecord audioRecord;
	public File pcmFile;
	public FileOutputStream pcmOutput;
	public File mp4File;

	// audio player
	public volatile static MediaPlayer player;
	/**
	 * Fallback file for playRecording when it is given null; replaced by each file that actually
	 * starts playing.
	 */
	public volatile static File defaultFile;
	public static long lastPlayMillis;
	/**
	 * False from the moment a clip starts until stopPlayback runs, so playRecording refuses to
	 * start a second clip in that window.
	 */
	public static boolean playerReady;

	// MPEG4 recorder

	public final int mode = 2; // 1 - pcm, 2 - mp4

	public MediaRecorder mediaRecorder;

	public MediaCodec encoder;
	public Thread encodeThread;
	public Thread muxThread;
	public FileInputStream pcmInput;

	// chunk metadata
	public final byte[] chunkMarker = { 'd','a','t','a' };

	/**
	 * Guards the finished notification in stop so the listener hears it once per recording.
	 */
	public final Object stateLock;
	public boolean recording;
	public RecordingListener listener;

	static {
		outputPath = buildOutputPath();
		playerReady = true;
	}

	public static RecorderHost recorderHost;
	public PlaybackThread playbackThread;

	public SoundPlayer() {
		this.stateLock = new Object();
		this.recording = false;
		this.listener = new NoOpRecordListener();
		// defaultFile is static, so every new instance resets it to the output path.
		defaultFile = new File(buildOutputPath());
	}

	/**
	 * Writes the captured PCM to file in chunks: marker, chunk length, samples.
	 */
	private void startRecording() {

		this.recordThread = new Thread() {
			@Override
			public void run() {
				try {
					recording = true;
					pcmFile = new File(outputPath);

					if (pcmFile.exists()) pcmFile.delete();

					pcmOutput = new FileOutputStream(pcmFile);

					// Runs until stop interrupts this thread; each pass blocks in AudioRecord.read
					// and appends one chunk.
					while (!Thread.interrupted()) {
						byte[] data = new byte[bufferSize];
						int numRead = audioRecord.read(data, 0, bufferSize);

						pcmOutput.write(chunkMarker);
						pcmOutput.write(ByteBuffer.allocate(4).putInt(numRead).array());
						pcmOutput.write(data);
					}
				}
				catch (FileNotFoundException e) {String.valueOf(e);}
				catch (IOException e) {String.valueOf(e);
				} finally {
					// Capture output is closed before encoding starts, so the encoder reads a
					// complete file; recording stays true until the encoder threads have been
					// launched.
					IoUtils.closeQuietly(pcmOutput);

					try {
						startEncoder();
					} catch (IOException e) {String.valueOf(e);}
					recording = false;
				}
			}
		};

		this.recordThread.start();
	}

	public void startEncoder() throws IOException {
		encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");

		MediaFormat format = new MediaFormat();
		format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
		format.setInteger(MediaFormat.KEY_BIT_RATE, 16000);
		format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
		format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);

		encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

		encoder.start();

		encodeThread = new Thread() {
			@Override
			public void run() {
				try {

					pcmInput = new FileInputStream(pcmFile);

					int byteIndex = 0;
					ByteBuffer[] buffers = encoder.getInputBuffers();
					// byteIndex counts bytes consumed from the PCM file, and the loop ends once it
					// reaches the file length.
					while (byteIndex < pcmFile.length()) {
						// The timeout is in microseconds; a negative index means no buffer was
						// free, and the pass repeats without reading from the file.
						int bufferIndex = encoder.dequeueInputBuffer(
								AppConfig.maxTalkbackSeconds * 1000);

						if (bufferIndex >= 0) {
							byte[] chunkHeader = new byte[4 + chunkMarker.length];
							byteIndex += pcmInput.read(chunkHeader);
							// Header bytes 4 to 7 hold the big-endian length; e.g. 0,0,0x10,0
							// gives 4096.
							int chunkSize = ByteBuffer.wrap(
                                    new byte[] {chunkHeader[4], chunkHeader[5],
										chunkHeader[6], chunkHeader[7]}).getInt();

							byte[] pcm = new byte[chunkSize];
							byteIndex += pcmInput.read(pcm);

							ByteBuffer buffer = buffers[bufferIndex];
							buffer.clear();
							buffer.get(pcm);

							// Presentation time is the current monotonic clock converted from
							// nanoseconds to microseconds.
							encoder.queueInputBuffer(bufferIndex, 0, chunkSize, System.nanoTime() / 1000, 0);
						}
					}

				} catch (FileNotFoundException e) {String.valueOf(e);
				} catch (IOException e) {String.valueOf(e);
				} finally {
					IoUtils.closeQuietly(pcmInput);
					// Interrupting muxThread ends the runMuxer loop, which then stops the muxer
					// and reports the end to the listener.
					muxThread.interrupt();
					encodeThread.interrupt();
				}
			}
		};

		muxThread = new Thread() {
			@Override
			public void run() {
				try {
					runMuxer(SoundPlayer.this);
				} catch (FileNotFoundException e) {
					e.toString();
				} catch (IOException e) {
					e.toString();
				}
			}
		};

		encodeThread.start();
		muxThread.start();
	}

	/**
	 * Polls the encoder until the thread is interrupted. The track is added and the muxer started
	 * only when the encoder reports its output format, and samples are written only after that.
	 * After the loop the muxer is stopped if it was started, and the listener is told that
	 * recording finished.
	 */
	public static void runMuxer(SoundPlayer recorder) throws IOException {
		int audioTrack = 0;
		MediaFormat audioFormat = null;
		ByteBuffer[] buffers = null;

		MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

		while (!Thread.interrupted()) {
			ByteBuffer buffer = null;
			// Waits up to 500,000 microseconds (half a second) per poll, so an interrupt is
			// noticed within about that time.
			int bufferIndex = recorder.encoder.dequeueOutputBuffer(null, 500000);
			if (bufferIndex >= 0) {
				buffer = buffers[bufferIndex];
				buffer.position(0);
			} else if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				buffers = recorder.encoder.getOutputBuffers();
			} else if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				audioFormat = recorder.encoder.getOutputFormat();
				audioTrack = muxer.addTrack(audioFormat);
				muxer.start();
				String.valueOf(audioFormat);
			}

			if (buffer != null && audioFormat != null) {
				muxer.writeSampleData(audioTrack, buffer, null);
			}

			if (buffer != null) {
				recorder.encoder.releaseOutputBuffer(bufferIndex, false);
			}
		}

		// Stopping is attempted only if the muxer was started; an IllegalStateException is ignored
		// so the listener is still notified.
		if (audioFormat != null) {
			try {
				muxer.stop();
			} catch (IllegalStateException e) {
			}
		}

		RecordingListener listener = recorder.listener;
		if (listener != null) listener.onRecordingFinished();

		recorder.recording = false;
	}

	/*******************************************
	 * audio player support
	 *******************************************/

	public static String buildOutputPath() {
		// Stays empty when the talkback data directory lookup throws.
		String outputPath = "";
		try {
			outputPath = MetadataQueue.getDataDir("/talkback").getPath() + "/record.mp4";
		} catch (FileNotFoundException e) {
			e.toString();
		}

		return outputPath;
	}

	public static void playRecording(Context context, File file) {
		synchronized (playLock) {
			// lastPlayMillis is reset right after this interval check and before the other checks,
			// so a call refused because a clip is playing or the file is missing still pushes back
			// the next allowed play.
			if (!PelvilorUtils.hasElapsed(AppConfig.replayIntervalSeconds * 1000, lastPlayMillis))
				return;

			lastPlayMillis = System.currentTimeMillis();

			if (null != player && player.isPlaying()) {
				return;
			}

			if (!playerReady) return;

			// A null file falls back to defaultFile, which is the last file that played.
			if (null == file) file = defaultFile;

			if (null == file || !file.exists()) {
				return;
			}

			player = MediaPlayer.create(context, Uri.parse(file.getPath()));

			// MediaPlayer.create returns null when it cannot prepare the file; playerReady stays
			// true in that case.
			if (null == player) return;

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayback();
				}
			});

			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopPlayback();
					return false;
				}
			});

			// Marks the player busy and remembers the file, so a later call with null replays it.
			playerReady = false;
			defaultFile = file;
			player.setVolume(1, 1);
			player.start();
		}
	}

	/**
	 * Waits one second, then stops, resets and releases the player, each step in its own try so
	 * that one failure does not skip the rest. It then clears player and sets playerReady so the
	 * next playRecording can start. Both player callbacks call it.
	 */
	public static void stopPlayback() {
		try { Thread.sleep(1000);} catch (InterruptedException e) {e.toString();}

		try { player.stop(); } catch (Exception e) {String.valueOf(e);}

		try { player.reset(); } catch (Exception e) {String.valueOf(e);}

		try { player.release(); } catch (Exception e) {String.valueOf(e);}

		player = null;

		playerReady = true;
	}



	// ---- implementation of TalkbackSession interface ----







	@Override
	public void setListener(TalkbackRecordingListener listener) {
		this.listener = listener;
	}

	@Override
	public void start3() {
		// A second start3 while recording is ignored.
		if (this.recording) return;

		if (1 == mode) {
			this.bufferSize = AudioRecord.getMinBufferSize(44100,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT) * 2;

			this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					44100, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);

			this.audioRecord.startRecording();
			this.startRecording();
		} else if (2 == mode) {

			mp4File = new File(outputPath);

			if (mp4File.exists()) mp4File.delete();

			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setAudioChannels(1);
			// Maximum duration is given in milliseconds; reaching it fires the info listener
			// below, which calls stop.
			mediaRecorder.setMaxDuration(
					AppConfig.maxTalkbackSeconds * 1000);
			mediaRecorder
					.setOutputFile(mp4File.getPath());

			mediaRecorder
					.setOnInfoListener(new MediaRecorder.OnInfoListener() {
						public void onInfo(MediaRecorder mr, int what, int extra) {
							if (MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN == what
									|| MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what
									|| MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED == what) {
								stop();
							}

						}
					});
			mediaRecorder
					.setOnErrorListener(new MediaRecorder.OnErrorListener() {

						public void onError(MediaRecorder mr, int what, int extra) {
							if (MediaRecorder.MEDIA_ERROR_SERVER_DIED == what
									|| MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN == what) {
								stop();
							}
						}
					});

			// recording turns true only after start succeeds; if prepare throws, recording stays
			// false and no start is reported.
			try {
				mediaRecorder.prepare();
				mediaRecorder.start();
				if (listener != null) listener.onRecordingStarted();
				recording = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void stop() {
		if (recording) {
			// The calling thread sleeps 800 ms first, so audio keeps being captured for that long
			// after stop is called.
			try { Thread.sleep(800);} catch (InterruptedException e) {e.printStackTrace();}

			if (1 == mode) {
				// Mode 1 only interrupts capture; the finished notification comes later from
				// runMuxer once encoding ends.
				recordThread.interrupt();

			} else if (2 == mode) {

				// Errors from stop, reset or release are swallowed so the listener is still
				// notified below.
				try {
					mediaRecorder.stop();
					mediaRecorder.reset();
					mediaRecorder.release();
				} catch (Exception e) {
				}

				// The flag is re-checked under the lock so that overlapping stops, such as one
				// from the info listener and one from the caller, notify only once.
				synchronized (stateLock) {
					if (this.recording) {
						if (this.listener != null) this.listener.onRecordingFinished();
						this.recording = false;
					}
				}
			}
		}

	}

	@Override
	public RecordingInfo getRecordingInfo() {
		RecordingInfo info = new RecordingInfo();

		// Only the file is filled in, so durationMillis is 0 for this recorder.
		info.file = mp4File;

		return info;
	}

	// ---- end TalkbackSession interface implementation ----

	public static interface RecordingListener {


		void onRecordingStarted();

		void onRecordingFinished();
	}

	public static final class NoOpRecordListener implements RecordingListener {
		@Override
		public void onRecordingStarted() {


		}

		@Override
		public void onRecordingFinished() {

		}
	}

	public static interface RecorderHost {


	}

}
