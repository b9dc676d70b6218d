package app.camera2;

import android.media.MediaRecorder;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera.ActivityRecordingCallback;

import app.recording.CameraConfig;
import app.image.ImageLoadListener;

public final class VideoRecorder2 extends CameraDevice {

    /** A thread-safe flag used to indicate that a recording is in progress. */
    public volatile boolean recording;
    /** The time at which the current recording session was started. */
    public long startTimeMillis;
    /**
    	 * A flag which indicates whether video recording is disabled.
    	 * <p>
    	 * It is possible to disable video recording in order to only record audio.
    	 */
    public boolean videoDisabled;
    /**
     * A flag which indicates whether audio recording is disabled.
     * <p>
     * It is possible to disable audio recording in order to record video only.
     */
    public boolean audioDisabled;
    /** Whether a recording is restarted after 60 seconds instead of 30. */
    public boolean extendedTimeout;
    /** False stops startRecording from opening a recorder. */
    public boolean recordingSupported = true;
    /** Key of the session the chunks belong to (set by StartSessionTask). */
    public String key;
    
	/** A lock used to synchronize access to the recorder and the {@link #recording} flag. */
	public final Object lock = new Object();
    /** The video encoding bit rate. */
	public int bitRate = 300000;
	/** The thread which keeps recording sessions running. */
	public RecordWatchdog watchdog;
	
	public VideoRecorder2() {
		super(0);
	}
	
	@Override
	public final String getFileExtension() {
		return null;
	}
	@Override
	public final void resetStartTime() {
		if (recording)
			startTimeMillis = 0L;
	}
	/**
	 * Maps a quality level name to its frame rate and bit rate.
	 * @param quality the quality level name
	 * @return Returns { frame rate, bit rate }.
	 */
	public static int[] parseQualityParams(final String quality) {
		// Unknown or null names keep the defaults of 16 fps and 300000 bps, the same as Level4.
		int frate = 16;
		int brate = 300000;
		
		if ("Level2".equals(quality)) brate = 100000;
		else if ("Level3".equals(quality)) brate = 200000;
		else if ("Level4".equals(quality)) brate = 300000;
		else if ("Level5".equals(quality)) brate = 400000;
		else if ("Level6".equals(quality)) {
			brate = 500000;
			frate = 20;
		} else if ("Level7".equals(quality)) {
			brate = 600000;
			frate = 24;
		} else if ("Level8".equals(quality)) {
			brate = 700000;
			frate = 24;
		}
		
		return new int[] { frate, brate };
	}
	/**
	 * Indicates whether the watchdog for monitoring video recording is currently
	 * active.
	 * @return Returns true if the watchdog is currently running.
	 */
	public final boolean isWatchdogRunning() {
		return (watchdog != null ? watchdog.running : false);
	}
    /**
	 * Starts a recording session for the device, unless one is already running.
	 * @return Returns true if a recording is running.
	 */
	public final boolean startRecording() {
		synchronized (lock) {
			if (!recordingSupported) return false;
			// Returning true when already recording lets the watchdog treat an existing session as
			// success instead of starting a second recorder on the same camera.
			if (recording) return true;
			
			boolean retval = false;
			
			try {
				ImageLoadListener.reset();
				
				// The unlock and lock pair runs only when the camera is used, so an audio-only
				// session never touches it.
				if (!videoDisabled) {
					unlockCamera();
					reconnectCamera();
				}
				
				mMediaRecorder = new MediaRecorder();
				
				// Exactly one branch configures sources; with both video and audio disabled none
				// runs, and prepare() is reached on a recorder with no source, which lands in the
				// catch.
				if (!videoDisabled && !audioDisabled) {
					mMediaRecorder.setCamera(camera);
					mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
					mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
					mMediaRecorder.setVideoSize(
							CameraConfig.recordSize.width,
							CameraConfig.recordSize.height);
					mMediaRecorder.setVideoEncodingBitRate(bitRate);
				} else if (!audioDisabled) {
					mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					mMediaRecorder.setAudioChannels(1);
				} else if (!videoDisabled) {
					mMediaRecorder.setCamera(camera);
					mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
					mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
					mMediaRecorder.setVideoSize(
							CameraConfig.recordSize.width,
							CameraConfig.recordSize.height);
					mMediaRecorder.setVideoEncodingBitRate(bitRate);
				}
				
				// The start time is taken before prepare() so the output file name and the
				// watchdog timeout share one timestamp.
				startTimeMillis = System.currentTimeMillis();
				mMediaRecorder.setOutputFile(getOutputPath(startTimeMillis));
				mMediaRecorder.prepare();
				surfaceView.videoWidth = CameraConfig.recordSize.width;
				surfaceView.videoHeight = CameraConfig.recordSize.height;
				mMediaRecorder.start();
				
				ImageLoadListener.retryCount = 0;
				// The flag is set only after start() succeeds, so a failure in any earlier step
				// leaves recording false and the watchdog retries.
				recording = retval = true;
				
				if (listener != null)
					((ActivityRecordingCallback) listener)
					.onRecordingStarted(startTimeMillis);
			} catch (Exception ex) {
				ex.toString();
				// On any failure the camera is unlocked again, but the new recorder stays assigned
				// and is not released here.
				unlockCamera();
			}
			
			return retval;
		}
	}
	/** Starts or restarts the recording loop. */
	public final void beginRecording() {
		// Stopping first ensures at most one watchdog thread drives the recorder.
		stopWatchdog();
		startRecording();
		
		// After stopWatchdog() the field is always null here, so a fresh thread is created each
		// time; a Thread cannot be started twice.
		if (watchdog == null) watchdog = new RecordWatchdog();
		watchdog.start();
	}
	public final void stopWatchdog() {
		stopRecording();
		
		if (watchdog != null) {
			watchdog.running = false;
			watchdog.interrupt();
			watchdog = null;
		}
	}
	/**
	 * Stops the current recording session, if any, and releases the recorder. The
	 * {@link #lock} object keeps this from running while a recording is being started.
	 */
	public final void stopRecording() {
		synchronized (lock) {
			// Returns early when nothing is recording, so calling this repeatedly is harmless.
			if (mMediaRecorder == null || !recording) return;
			
			// Each teardown step is guarded separately so a failure in stop or reset still lets
			// release run.
			try {
				stopRecorder(mMediaRecorder);
			} catch (Exception ignored) {}
			try {
				mMediaRecorder.reset();
			} catch (Exception ignored) {}
			try {
				mMediaRecorder.release();
			} catch (Exception ignored) {}
			
			mMediaRecorder = null;
			unlockCamera();
			
			if (listener != null)
				((ActivityRecordingCallback) listener)
				.onRecordingStopped();
			
			// The flag is cleared last, after the listener is told, while the lock is still held.
			recording = false;
		}
	}
	
    /**
	 * This internal thread extension implements a loop which will attempt to start a
	 * recording session (if not already recording) and/or check the current
	 * recording session in order to ensure that it remains active (i.e., does not
	 * time out on its own).
	 */
	public final class RecordWatchdog extends Thread {
		/**
		 * Volatile flag used to indicate whether the watchdog loop should continue
		 * running.
		 */
		public volatile boolean running;

		@Override
		public final void run() {
			// Set inside run(), so isWatchdogRunning() can report false briefly after start().
			running = true;
			while (running) {
				final boolean recording = startRecording();
				
				// A failed start is retried every 500 ms until it succeeds or running is cleared.
				if (!recording)
					try {
						Thread.sleep(500);
					} catch (InterruptedException ignored) {}
				
				while (recording && running) {
					/*
					 * Check to see if the recording time has exceeded the "safety" timeout; if so,
					 * stop the current recording so that the outer loop starts a new one.
					 */
					if ((!extendedTimeout &&
							System.currentTimeMillis() - startTimeMillis >= 30000L) ||
							(extendedTimeout &&
							System.currentTimeMillis() - startTimeMillis >= 60000L)) {
						stopRecording();
						break;
					}
					
					/*
					 * An interruption during the sleep interval stops the current recording.
					 */
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						// After an interrupt the loop keeps checking; a later timeout calls
						// stopRecording() again, which returns early.
						stopRecording();
					}
				}
			}
		}
	}
}
