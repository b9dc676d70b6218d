/*
 * Records talkback from the microphone to record.wav in the talkback data directory. It uses the
 * recorder library's pull transport over 16-bit mono 44.1 kHz PCM, with noise suppression and
 * automatic gain control. startMillis doubles as the state (zero is idle, anything else is
 * recording), so start3 and stop each return early in the wrong state. getRecordingInfo returns
 * the file together with the duration from the last stop.
 */
package app.live;

import android.media.AudioFormat;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileNotFoundException;

import app.ui.handlers.TalkbackRecordingListener;

import app.core.ShareErrorCallback;

import app.device.tasks.DownloadSuccessCallback;

import config.AppConfig;

import omrecorder.AudioRecordConfig;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.PullableSource;
import omrecorder.Recorder;

/**
 * Implementation of TalkbackSession using WAV format.
 */

public final class WavRecorder implements TalkbackSession {

	public final long chunkMillis;

	public long startMillis;
	public long durationMillis;

	public Recorder encoderSession;

	public SoundPlayer.RecordingListener listener;

	public WavRecorder() {
		chunkMillis = AppConfig.maxTalkbackSeconds * 1000;
		startMillis = 0;
		durationMillis = 0;
		listener = new NoOpWavListener();
	}

	@Override
	public void setListener(TalkbackRecordingListener listener) {
		this.listener = listener;
	}

	@Override
	public void start3() {
		if (0 != startMillis) return;

		try {
			// This is set before the session is created. If creation fails, it is reset to idle.
			startMillis = System.currentTimeMillis();

			encoderSession = createSession();
			encoderSession.startRecording();

			listener.onRecordingStarted();
		} catch (Exception e) {
			startMillis = 0;
			e.toString();}
	}

	@Override
	public void stop() {
		if (0 == startMillis) return;

		try {
			// e.g. a recording started at 1,000,000 ms and stopped at 1,012,500 ms gives 12,500
			// ms.
			durationMillis = System.currentTimeMillis() - startMillis;
			// State is reset before stopRecording, so even if that call throws the recorder is
			// idle and start3 can run again.
			startMillis = 0;

			// A failed stop still reports the end, as SoundPlayer does, so the caller is not left
			// waiting for it.
			try {
				encoderSession.stopRecording();
			} catch (Exception e) {
				e.toString();
			}

			wavFile();
			listener.onRecordingFinished();
		} catch (Exception e) {
			e.toString();}
	}

	@Override
	public RecordingInfo getRecordingInfo() {
		RecordingInfo info = new RecordingInfo();

		info.file = wavFile();
		info.durationMillis = durationMillis;

		return info;
	}

	public Recorder createSession() {
		// The innermost source reads the microphone; the noise suppressor wraps it and gain
		// control wraps that, so samples pass through both before the transport writes them.
		PullTransport.Default encoder =
				new PullTransport.Default(
				new PullableSource.AutomaticGainControl(
				new PullableSource.NoiseSuppressor(
				new PullableSource.Default(
				new AudioRecordConfig.Default
				(MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, 44100)))),
						new ShareErrorCallback(23),
						new DownloadSuccessCallback(8, this));

		File file = wavFile();

		// Every session writes to the same path, so a new recording replaces the previous file.
		return OmRecorder.wav(encoder, file);
	}

	/**
	 * Unlike UlawFileUtil.ulawFile, this returns a File object even when the data directory lookup
	 * throws.
	 */
	public static File wavFile() {
		String outputPath = "";
		try {
			outputPath = MetadataQueue.getDataDir("/talkback").getPath() + "/record.wav";
		} catch (FileNotFoundException e) {e.toString();}
		File file = new File(outputPath);
		return file;
	}

	public static final class NoOpWavListener implements SoundPlayer.RecordingListener {

		@Override
		public void onRecordingStarted() {

		}

		@Override
		public void onRecordingFinished() {

		}
	}

}
