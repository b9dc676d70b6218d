/*
 * Runs one shared Android camera for a streaming session and feeds its video to the inherited
 * packetizer. The camera, the preview view and the lock flags are static, so every instance works
 * on the same device, and cameraLock serializes opening, releasing and crash reporting.
 * setSurfaceView installs a holder callback: surfaceCreated sets surfaceReady and calls
 * restartPreview, which calls startCamera; surfaceDestroyed tears the camera down again.
 * startCamera must run before any encoding path, because it sets the record size that
 * startRecorder reads. Video reaches the packetizer in one of three ways: MediaRecorder output
 * read back through a pipe or socket, preview byte buffers pushed into a MediaCodec, or an encoder
 * input surface that the preview renderer draws into.
 */
package app.camera2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;


import app.camera.CameraController;

import encoder.EncoderInfo;
import encoder.FrameConverter;

import exceptions.StreamException;

import app.image.ImageLoadListener;

import app.camera.listeners.BatteryReceiver;

import app.live.CameraTickerThread;
import app.live.MetadataQueue;
import app.live.ScreenBrightnessController;
import app.live.ShakeDetector;
import app.live.SoundPlayer;
import app.live.PlaybackThread;
import app.ui.handlers.BaseActivity;

import net.majorkernelpanic.streaming.gl.SurfaceView;

import packetizer.MediaCodecWriter;
import packetizer.SurfaceWriter;

import rtsp.RtspConnection;

import app.recording.CameraConfig;
import session.CameraSession;

import app.pelvilor.util.PelvilorUtils;

public abstract class CameraDevice extends CameraSession {
	/**
	 * {@link SurfaceView} to render live camera feed.
	 */
	public static volatile SurfaceView surfaceView = null;
	/**
	 * listens for {@link #surfaceView} creation and destruction.
	 */
	public volatile static SurfaceHolder.Callback surfaceCallback = null;
	/**
	 * directory where crash reports are written.
	 */
	public final static String crashReportDir = Environment.getExternalStorageDirectory() + "/forceQuitReport";
	/**
	 * Monitor held while the camera is released or reopened and while a crash report is written,
	 * so these steps never interleave across threads.
	 */
	public final static Object cameraLock = new Object();
	/**
	 * camera preview is ongoing
	 */
	public volatile static boolean previewStarted = false;
	/**
	 * the currently opened {@link Camera}.
	 */
	public volatile static Camera camera;
	/**
	 * True after unlockCamera has handed the camera to another user such as MediaRecorder;
	 * reconnectCamera clears it. Each of the two methods acts only when the flag is in the
	 * opposite state, so repeated calls are harmless.
	 */
	public volatile static boolean cameraLocked = false;
	/**
	 * Set once by writeCrashReport; later reports are ignored because the first one ends the
	 * process.
	 */
	public volatile static boolean crashed = false;
	public volatile static boolean cameraBusy = false;
	public static volatile boolean switchingCamera =  false;

	/**Time stamp of when a sound file was last played.*/
	public static long lastPlayTime = 0;

	/**activity whose display rotation orients the preview*/
	public Activity activity = null;

	/**
	 * Set by the holder callback; restartPreview does nothing until the surface exists.
	 */
	public boolean surfaceReady = false;
	/**
	 * id of currently connected (rear or front) camera
	 */
	public int cameraId = 0;
	/**
	 * Re-entrancy guard for restartPreview, held for the whole startCamera call.
	 */
	public volatile boolean restartBusy = false;
	public String outputDir;
	/**
	 * Defaults, which setQualityLevel overwrites; startCamera picks the record size from the width
	 * and height, and startMediaCodec encodes with all four values.
	 */
	public int videoWidth = 320, videoHeight = 240, frameRate = 15, bitRate = 200000;
	/**
	 * Requested settings, assigned as a side effect of the currentConfig initializer below.
	 */
	public RequestRunner config;
	/**
	 * host activity
	 */
	public CameraHostListener host;
	/**
	 * quality profile used to encode video
	 */
	public int profile;
	/**
	 * the actual encoder used to capture video
	 */
	public int videoEncoder;
	public RecordingEventListener listener;
	/**
	 * currentConfig starts from config, but startCamera snaps it to sizes the device supports and
	 * measureFrameRate overwrites its framerate with the measured rate.
	 */
	public RequestRunner currentConfig = (config = RequestRunner.DEFAULT.clone()).clone();
	/**
	 * When null, nothing is persisted, and startCamera opens the index held in cameraId instead of
	 * the stored "cameraID".
	 */
	public SharedPreferences prefs = null;

	public interface RecordingEventListener {
	}


	/**
	 * implemented by the host activity.
	 */
	public interface CameraHostListener {
	}

	/**
	 * Constructor for subclasses.
	 * @param cameraId facing of the camera to select.
	 */
	@SuppressLint("InlinedApi")
	public CameraDevice(int cameraId) {
		super();
		// The field initializers run after super() and before this line, so prefs is still null
		// here and this call does not persist the choice.
		this.selectCamera(cameraId);
	}

	/**
	 * Gives the camera to another client. The flag is set even if unlock throws, which keeps it
	 * paired with reconnectCamera.
	 */
	public static void unlockCamera() {
		if (!cameraLocked) {
			try {
				camera.unlock();
			}
			catch (Exception e) {
				String stack = e.getMessage();
			}
			cameraLocked = true;
			return;
		}
	}

	/**
	 * @param stream 0 chooses among video sizes, 1 among preview sizes
	 */
	public static Camera.Size chooseCameraSize(final int stream, final Camera.Parameters parameters, final int width, final int height) {
		// stream 0 falls back to preview sizes when the device reports no separate video sizes.
		// Any other stream value yields null, as does a null list.
		List<Camera.Size> sizes;

		switch (stream) {
			case 0:
				sizes = parameters.getSupportedVideoSizes();
				if (sizes == null) {
					sizes = parameters.getSupportedPreviewSizes();
				}
				break;
			case 1:
				sizes = parameters.getSupportedPreviewSizes();
				break;
			default:
				sizes = null;
		}

		if (sizes == null) return null;

		// Puts the widest size first whenever the list's first entry is narrower than its last, so
		// the scans below meet the wide sizes first.
		if (sizes.size() > 1) {
			final Camera.Size first = sizes.get(0);
			final Camera.Size last = sizes.get(sizes.size() - 1);
			if (first.width < last.width) {
				Collections.reverse(sizes.subList(0, sizes.size()));
			}
		}

		double ratio = (double) width / height;

		Camera.Size best = null;
		Camera.Size nearest = null;
		for (final Camera.Size size : sizes) {
			double current = (double) size.width / size.height;

			if (current == ratio) {
				// The first size with this ratio is taken, then a later, narrower one replaces it
				// only if it is still at least the requested width. For 640x480 (ratio 1.333) over
				// 1280x960, 800x600, 640x480, 320x240, best moves 1280 to 800 to 640, and 320 is
				// rejected.
				if (best == null || best.width > size.width && size.width >= width) {
					best = size;
				}
			}

			// Same rule applied to ratios within 0.1 of the target, used only when no exact ratio
			// exists.
			if (Math.abs(current - ratio) <= 0.1) {
				if (nearest == null || nearest.width > size.width && size.width >= width) {
					nearest = size;
				}
			}

		}

		if (best == null) best = nearest;

		// Last resort ignores the ratio entirely; it returns null only when the list is empty.
		if (best == null) {
			for (final Camera.Size size : sizes) {
				if (best == null || best.width > size.width && size.width >= width) {
					best = size;
				}
			}
		}
		return best;
	}

	/**
	 * Level1 to Level3 map to 320x240, 480x360 and 640x480; any other string, including null,
	 * yields {0, 0}.
	 */
	public static int[] resolutionForLevel(String q) {
		int x = 0;
		int y = 0;
		if ("Level1".equals(q)) {
			x = 320;
			y = 240;
		}
		else if ("Level2".equals(q)) {
			x = 480;
			y = 360;
		}
		else if ("Level3".equals(q)) {
			x = 640;
			y = 480;
		}
		return new int[] {x, y};
	}

	/**
	 * Takes the camera back after unlockCamera. A failing reconnect is ignored and the flag is
	 * still cleared.
	 */
	public static void reconnectCamera() {
		if (cameraLocked) {
			try {
				camera.reconnect();
			}
			catch (Exception e) {
			}
			cameraLocked = false;
		}
	}

	/**
	 * Reconnects first so this process owns the camera again, then runs each teardown step in its
	 * own try so that one failing step does not skip the rest. camera is null afterwards even if
	 * release threw.
	 */
	public static void releaseCamera() {
		if (camera != null) {
			reconnectCamera();
			try {
				camera.setPreviewCallback(null);
			}
			catch (Exception e) {
				String stackTrace = e.toString();
			}
			try {
				camera.stopPreview();
			}
			catch (Exception e) {
				String stackTrace = e.toString();
			}
			try {
				camera.release();
			}
			catch (Exception e) {
				String stackTrace = e.toString();
			}
			camera = null;
		}
	}

	/**
	 * Runs a watchdog next to the blocking stop call: if stop has not returned within five
	 * seconds, the watchdog writes a crash report, and writeCrashReport ends the process.
	 */
	public static void stopRecorder(final MediaRecorder recorder) {
		final Flag flag = new Flag();
		flag.active = true;

		new Thread() {
			@Override
			public final void run() {
				try {
					Thread.sleep(5000);
				}
				catch (InterruptedException i) {
				}
				if (flag.active) {
					StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
					reportStackTrace(stackTraceElements);
				}
			}
		}.start();
		try {
			recorder.stop();
		}
		catch (Exception e) {
			String stack = e.toString();
		}
		finally {
			// Cleared in finally, so a stop that throws also disarms the watchdog.
			flag.active = false;
		}
	}

	/**
	 * Joins the frames one per line and hands the text to writeCrashReport.
	 */
	public static void reportStackTrace(StackTraceElement[] stackTraceElements) {
		String stackTrace = "";
		for (StackTraceElement s : stackTraceElements) {
			stackTrace = new StringBuilder(stackTrace).append(s.toString()).append("\n").toString();
		}
		writeCrashReport(stackTrace);
	}

	/**
	 * Only the first call does anything. It writes the trace to a file named by the current
	 * milliseconds, releases the camera and exits with status 2.
	 */
	public static void writeCrashReport(String stackTrace) {
		synchronized (cameraLock) {
			if (!crashed) {
				// A null or empty trace skips the file, but the camera is still released and the
				// process still exits.
				if (stackTrace != null && !stackTrace.isEmpty()) {
					File savePath = new File(crashReportDir);
					if (!savePath.exists()) {
						savePath.mkdirs();
					}
					final String name = crashReportDir + "/" + System.currentTimeMillis() + ".txt";
					final File file = new File(name);
					FileOutputStream outputStream = null;
					try {
						outputStream = new FileOutputStream(file);
						try {
							outputStream.write(stackTrace.getBytes());
							outputStream.flush();
						}
						catch (IOException e) {
						}
						finally {
							try {
								outputStream.close();
							}
							catch (IOException e) {
							}
						}
					}
					catch (FileNotFoundException e) {
					}
				}
				crashed = true;
				releaseCamera();
				// Exits while holding cameraLock, so no other thread can reopen the camera in
				// between.
				System.exit(2);
			}
		}
	}

	/**
	 * cleans up resources allocated for a camera session.
	 */
	public final void releaseResources() {
		// Stops the inherited streaming session only while it runs, then frees the camera, all
		// under cameraLock.
		synchronized (cameraLock) {
			if (mStreaming) {
				super.stop();
			}
			releaseCamera();
		}
	}

	/**
	 * Sets the frame rate and bit rate from the quality level, for example Level6 gives 20 fps at
	 * 500000. Level1 and unknown levels fall to the default of 16 fps at 300000.
	 */
	public final void setQualityLevel(String q, String resolution) {
		if ("Level2".equals(q)) {
			frameRate = 16;
			bitRate = 100000;
		}
		else if ("Level3".equals(q)) {
			frameRate = 16;
			bitRate = 200000;
		}
		else if ("Level4".equals(q)) {
			frameRate = 16;
			bitRate = 300000;
		}
		else if ("Level5".equals(q)) {
			frameRate = 16;
			bitRate = 400000;
		}
		else if ("Level6".equals(q)) {
			frameRate = 20;
			bitRate = 500000;
		}
		else if ("Level7".equals(q)) {
			frameRate = 24;
			bitRate = 600000;
		}
		else if ("Level8".equals(q)) {
			frameRate = 24;
			bitRate = 700000;
		}
		else {
			frameRate = 16;
			bitRate = 300000;
		}

		// An unknown resolution level leaves width and height at 0.
		final int[] res = resolutionForLevel(resolution);
		videoWidth = res[0];
		videoHeight = res[1];
	}

	@Override
	public synchronized void prepareStream() throws IOException {
		super.prepareStream();
	}

	@Override
	public final void startEncoding() throws IOException {


		// mode 5 encodes through an input surface
		if (mMode == 5) {
			// Surface mode skips frame measurement here, because startMediaCodec calls
			// measureFrameRate itself.
			startMediaCodec();
		}
		else {
			// we choose the encoder
			measureFrameRate();

			final EncoderInfo info;
			// Encoder detection is serialized across instances by locking the EncoderInfo class.
			synchronized (EncoderInfo.class) {
				info = new EncoderInfo(prefs, currentConfig.width, currentConfig.height);
				info.detect();
			}

			final FrameConverter converter = info.converter;
			mMediaCodec = MediaCodec.createByCodecName(info.encoderName);

			final MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, currentConfig.width, currentConfig.height);

			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, currentConfig.bitrate);
			mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, currentConfig.framerate);
			mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, info.colorFormat);
			// A key-frame interval of 1 asks for one sync frame per second.
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mMediaCodec.start();
			PreviewFrameSender sender = new PreviewFrameSender(this, converter);

			// The buffer that will contain the frame
			final int bfrSize = converter.frameSize * 3 / 2;
			// Ten buffers are queued so the camera can fill new frames while the sender is still
			// converting earlier ones. Each buffer is one and a half times frameSize; for example,
			// a frameSize of 76800 gives 115200 bytes.
			for (int i = 0; i < 10; i++) {
				camera.addCallbackBuffer(new byte[bfrSize]);
			}
			camera.setPreviewCallbackWithBuffer(sender);
			// The packetizer reads encoded output from the codec through this writer.
			mPacketizer.inputStream = new MediaCodecWriter(mMediaCodec);
			mPacketizer.start();
			mStreaming = true;
		}
	}

	@Override
	public final void startRecorder() throws IOException {

		// We need a local socket to forward data output by the camera to the packetizer
		createSockets();

		// Reconnecting and then unlocking gives MediaRecorder a camera this process owns. Any
		// setup failure is rethrown as a StreamException.
		try {
			ImageLoadListener.reset();
			reconnectCamera();
			unlockCamera();
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setCamera(camera);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mMediaRecorder.setVideoEncoder(videoEncoder);
			mMediaRecorder.setVideoSize(CameraConfig.recordSize.width, CameraConfig.recordSize.height);

			// Records at 80% of the configured rate, for example 200000 becomes 160000.
			mMediaRecorder.setVideoEncodingBitRate((int) (config.bitrate * 0.8));

			// Output mode 2 writes into a pipe; other modes write into the local socket that
			// createSockets set up.
			if (CameraSession.sOutputMode == 2) {
				mMediaRecorder.setOutputFile(mParcelWrite.getFileDescriptor());
			}
			else {

				mMediaRecorder.setOutputFile(mSender.getFileDescriptor());
			}
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			ImageLoadListener.count = 0;
			// The view is given the recording size, which startCamera stored in
			// CameraConfig.recordSize.
			surfaceView.videoWidth = CameraConfig.recordSize.width;
			surfaceView.videoHeight = CameraConfig.recordSize.height;
		}
		catch (Exception e) {
			throw new StreamException(e.getMessage());
		}
		//skipping ahead to the "mdat" atom
		InputStream inputStream;
		// Reads the recorder's output from the other end of whichever channel it writes to.
		if (CameraSession.sOutputMode == 2) {
			inputStream = new ParcelFileDescriptor.AutoCloseInputStream(mParcelRead);
		}
		else {
			inputStream = mReceiver.getInputStream();
		}
		byte[] test = new byte[4];
		try {
			// Skips the 3GP header by scanning for the bytes m, d, a, t. An interrupted thread
			// stops the scan early, and an end of stream before the match throws.
			while (true) {
				if (Thread.interrupted()) {
					break;
				}
				int b;
				while ((b = inputStream.read()) != 'm') {
					if (b == -1) {
						throw new IOException("End of stream before mdat");
					}
				}
				// On a mismatch the loop resumes looking for the next 'm' after these three bytes.
				inputStream.read(test, 0, 3);
				if (test[0] == 'd' && test[1] == 'a' && test[2] == 't') {
					break;
				}
			}
		}
		catch (IOException e) {
			// Stops the session before rethrowing, so a failed header scan leaves no recorder
			// running.
			stop();
			throw e;
		}
		// The packetizer starts reading at the media data that follows the mdat tag.
		mPacketizer.inputStream = inputStream;
		mPacketizer.start();
		mStreaming = true;
	}

	@SuppressLint({"InlinedApi", "NewApi"})
	public final void startMediaCodec() throws IOException {

		int width = videoWidth;
		int height = videoHeight;
		// Uses the width, height, frame rate and bit rate fields instead of currentConfig, which
		// the other two paths use.
		measureFrameRate();
		// Any codecs left from an earlier start are stopped and released before the new array is
		// made; only slot 0 is filled below.
		if (mMediaCodecs != null) {
			for (int i = 0; i < mMediaCodecs.length; i++) {
				if (mMediaCodecs[i] != null) {
					mMediaCodecs[i].stop();
					mMediaCodecs[i].release();
					mMediaCodecs[i] = null;
				}
			}
			mMediaCodecs = null;
		}
		mMediaCodecs = new MediaCodec[2];

		int fps = frameRate;
		int bitrate = bitRate;
		String mime = "video/avc";
		long time = System.currentTimeMillis() / 1000;
		String codecName = null;
		// On API 21 and later the platform codec list is asked for an encoder matching the format.
		// Any failure leaves codecName null and falls through to the manual scan.
		if (Build.VERSION.SDK_INT >= 21) {
			// Build MediaFormat
			MediaCodecList mediaCodecList = null;
			try {
				MediaFormat mediaformat = MediaFormat.createVideoFormat(mime, width, height);
				mediaformat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

				// The frame rate is cleared only in this lookup format; the format that configures
				// the codec below sets it again.
				mediaformat.setString(MediaFormat.KEY_FRAME_RATE, null);
				mediaformat.setInteger(MediaFormat.KEY_COLOR_FORMAT, 0x7F000789);
				mediaformat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

				mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
				// Find an encoder to satisfy the preferences
				codecName = mediaCodecList.findEncoderForFormat(mediaformat);
			}
			catch (Exception b) {
				codecName = null;
			}
		}

		MediaCodecInfo codecInfo = null;
		if (codecName != null) {
			//found encoder with above preferences
		}
		else {
			// Takes the first encoder that lists video/avc (case-insensitive). It throws if there
			// is none.
			int numCodecs = MediaCodecList.getCodecCount();
			for (int i = 0; i < numCodecs && codecInfo == null; i++) {
				MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
				if (!info.isEncoder()) {
					continue;
				}

				String[] types = info.getSupportedTypes();
				boolean found = false;
				for (int j = 0; j < types.length && !found; j++) {
					if (types[j].equalsIgnoreCase(mime)) {
						found = true;
					}
				}
				if (!found) continue;
				codecInfo = info;
			}

			if (codecInfo == null) {
				throw new RuntimeException("Unable to find an appropriate codec for " + mime);
			}
		}
		// The name from the platform lookup wins; otherwise the scanned codec is used.
		MediaCodec codec = MediaCodec.createByCodecName(codecName == null ? codecInfo.getName() : codecName);
		MediaFormat encFormat = MediaFormat.createVideoFormat(mime, width, height);
		encFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		encFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
		encFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, 0x7F000789);
		encFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		// The input surface is created between configure and start, as MediaCodec requires.
		codec.configure(encFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		MediaCodecWriter mediaCodecWriter = new MediaCodecWriter(codec, CameraSession.sFrameClock, 0);
		Surface surface = codec.createInputSurface();
		codec.start();

		// register the encoder surface with the preview renderer
		surfaceView.addMediaCodecSurface(width, height, surface, mediaCodecWriter);

		mPacketizer.inputStream = mediaCodecWriter;
		((SurfaceWriter) mPacketizer).initialize();
		// This path requires the packetizer to be a SurfaceWriter; the cast throws otherwise.
		mediaCodecWriter.surfaceWriter = (SurfaceWriter) mPacketizer;
		mediaCodecWriter.surfaceMode = true;
		mediaCodecWriter.running = true;

		// Kept so the next call to this method can stop and release the codec.
		mMediaCodecs[0] = codec;
		mStreaming = true;
	}

	public final void playFile(String filePath) {
		final MediaPlayer player = new MediaPlayer();
		final Semaphore latch = new Semaphore(0);
		try {
			// The camera is released before playback and reopened by restartPreview at the end.
			releaseResources();
		}
		catch (Exception e) {
			String stack = e.toString();
		}
		try {
			player.setOnCompletionListener(new ReleaseOnCompletion(latch));
			player.setOnErrorListener(new ReleaseOnError(latch));
			player.setDataSource(filePath);
			player.prepare();
			player.start();
			// The listeners release the semaphore on completion or error. Playback is cut off
			// after three seconds either way, because the finally block stops the player.
			latch.tryAcquire(3, TimeUnit.SECONDS);
		}
		catch (Exception e) {
			String stack = e.toString();
		}
		finally {
			// stop can throw if the player never prepared; release still runs.
			try {
				player.stop();
			}
			catch (Exception e) {
				String stack = e.toString();
			}
			player.release();
		}
		// restartPreview(0) does nothing while the surface is gone or another restart is running.
		lastPlayTime = System.currentTimeMillis();
		restartPreview(0);
	}

	/**
	 * Needs activity to be set. Combines the camera's sensor mounting with the screen rotation to
	 * get the angle the preview must turn.
	 */
	public final int getDisplayOrientation() {
		int cameraInfoID = cameraId;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraInfoID, info);

		int displayDegrees;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0:
				displayDegrees = 0;
				break;
			case Surface.ROTATION_90:
				displayDegrees = 90;
				break;
			case Surface.ROTATION_180:
				displayDegrees = 180;
				break;
			case Surface.ROTATION_270:
				displayDegrees = 270;
				break;
			default:
				displayDegrees = 0;
				break;
		}
		int resultDegrees;
		// A front camera is mirrored, so its angle is reversed: sensor 270 with rotation 0 gives
		// (270+0)%360 = 270, then (360-270)%360 = 90.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			resultDegrees = (info.orientation + displayDegrees) % 360;
			resultDegrees = (360 - resultDegrees) % 360;
		}
		else {
			// A back camera subtracts the rotation; 360 is added so the result stays non-negative.
			// For example, sensor 90 at rotation 270 gives (90-270+360)%360 = 180.
			resultDegrees = (info.orientation - displayDegrees + 360) % 360;
		}
		return resultDegrees;
	}

	public final String getOutputPath(final long time) {
		File directory = new File(outputDir);
		if (!directory.exists()) {
			// mkdir makes only the last directory level, so the parent of outputDir must already
			// exist.
			directory.mkdir();
		}
		// The file is named by the given time, for example 1700 becomes "1700.mp4" inside
		// outputDir.
		final File file = new File(directory.getPath(), time + ".mp4");
		final String value = file.getPath();
		return value;
	}

	/**
	 * True only when prefs holds an entry keyed by the configured frame rate, width and height.
	 */
	public final boolean hasCachedSettings() {
		final String settingsHash = "libstreaming-h264-mr-" + config.framerate + "," + config.width + "," + config.height;
		if (prefs != null && prefs.contains(settingsHash)) {
			String[] params = prefs.getString(settingsHash, "").split(",");
			return true;
		}
		return false;
	}

	/**
	 * Restarts the camera preview
	 * (called by surfaceView.Callback)
	 * @param mode preview size mode passed to {@link #startCamera(int)}
	 */
	public final void restartPreview(int mode) {

		// The flag is cleared even after a failure, because startCamera's exceptions are caught
		// below.
		if (restartBusy || !surfaceReady) return;


		restartBusy = true;
		try {
			startCamera(mode);
		}
		catch (Exception e) {
			// A failed start frees whatever was opened, so the next restart begins from a released
			// camera.
			try {
				releaseResources();
			}
			catch (Exception e2) {
				String stack = e2.toString();
			}
			String stack = e.toString();
		}
		restartBusy = false;
	}

	@Override
	public synchronized void start() throws IOException {
		super.start();
		final int framerate = currentConfig.framerate;

	}

	/**
	 * Sets the camera facing in this {@link CameraDevice}.
	 * @param cameraId camera facing int id
	 */
	public final void selectCamera(int cameraId) {
		// Maps a facing constant to a device index: the first camera with that facing wins. If
		// none matches, cameraId is unchanged and nothing is stored.
		final Camera.CameraInfo info = new Camera.CameraInfo();
		final int count = Camera.getNumberOfCameras();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == cameraId) {
				this.cameraId = i;
				// Stores the index as "cameraID", which startCamera reads in preference to the
				// field.
				if (prefs != null) {
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("cameraID", this.cameraId);
					editor.commit();
				}
				break;
			}
		}
	}

	/**
	 * Makes the camera with this index the one startCamera opens (it reads "cameraID").
	 * @param index camera index
	 */
	public final void openCamera(int index) {
		// Stores the index as "cameraID", which startCamera reads in preference to the field.
		cameraId = index;
		if (prefs != null) {
			prefs.edit().putInt("cameraID", index).commit();
		}
	}

	/**
	 * Sets the surface view that renders the camera preview.
	 * @param newSurfaceView view that renders the preview
	 */
	public final synchronized void setSurfaceView(final SurfaceView newSurfaceView) {

		// The camera is released and the old callback detached before switching views, so
		// callbacks from the previous view no longer reach this object.
		if (surfaceCallback != null && surfaceView != null && surfaceView.getHolder() != null) {
			releaseCamera();
			surfaceView.getHolder().removeCallback(surfaceCallback);
		}
		surfaceView = newSurfaceView;
		if (surfaceView.getHolder() != null) {
			surfaceCallback = new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					// Must be set before restartPreview, which returns at once while the surface
					// is not ready.
					surfaceReady = true;
					restartPreview(0);
					if (host != null) {
						// The host must be an ActivityCamera; the cast throws for any other host.
						final ActivityCamera activityCamera = (ActivityCamera) host;
						// skipSetup skips the controller probes for one surface creation only; it
						// is reset to false below.
						if (!activityCamera.skipSetup) {
							try {
								activityCamera.cameraController.hasMultipleCameras = Camera.getNumberOfCameras() > 1;
							}
							catch (Exception e) {
								activityCamera.logError(e.toString());
							}
							try {
								// flash support is probed but the result is not used
								try {
									if (camera != null) {
										Camera.Parameters parameters = camera.getParameters();
										if (parameters.getFlashMode() != null) {
											List<String> supportedFlashModes = parameters.getSupportedFlashModes();
											if (supportedFlashModes != null && !supportedFlashModes.isEmpty()
													&& supportedFlashModes.size() == 1) {
												supportedFlashModes.get(0).equals("off");
											}
										}
									}
								}
								catch (Exception e) {
								}
							}
							catch (Exception e) {
								activityCamera.logError(e.toString());
							}
							try {
								if (!(Camera.getNumberOfCameras() > 1)) {
									activityCamera.switchCameraButton.setVisibility(View.GONE);
								}
							}
							catch (Exception e) {
								activityCamera.logError(e.toString());
							}
							try {
								PelvilorUtils.applyRtspSettings(activityCamera.cameraController);
							}
							catch (Exception e) {
								activityCamera.logError(e.toString());
							}
						}
						PreferenceManager.getDefaultSharedPreferences(activityCamera).edit()
								.putBoolean("ActivityCameraActive", true).commit();
						ActivityCamera.isSurfaceActive = true;
						ActivityCamera.isClosing = false;
						activityCamera.skipSetup = false;
						final RtspConnection rtspConnection = activityCamera.rtspConnection;
						if (rtspConnection != null) {
							// Resumes the RTSP client under its lock, creating the handler thread
							// and handler only if they do not already exist. An already-resumed
							// client is only logged.
							synchronized (RtspConnection.lock) {
								if (rtspConnection.resumed) {
									rtspConnection.log("RTSPClient resumed already.");
								}
								else {
									rtspConnection.log("Resuming RTSPClient");
									if (rtspConnection.handlerThread == null) {
										rtspConnection.handlerThread = new HandlerThread("RtspClient");
										rtspConnection.handlerThread.start();
									}
									if (rtspConnection.handler == null) {
										rtspConnection.handler = new Handler(rtspConnection.handlerThread.getLooper());
									}
									rtspConnection.resumed = true;
								}
							}
						}
						ActivityPelvilorActivity.cameraScreenVisible = true;
						// An earlier detector is unregistered before being replaced, so at most
						// one listener is registered through these fields.
						final ShakeDetector oldDetector = activityCamera.shakeDetector;
						if (oldDetector != null) {
							if (oldDetector.registered) {
								oldDetector.sensorManager.unregisterListener(oldDetector.listener);
								oldDetector.registered = false;
							}
							activityCamera.shakeDetector = null;
						}
						final ShakeDetector detector = new ShakeDetector(activityCamera);
						activityCamera.shakeDetector = detector;
						// The listener is registered only when the device has an accelerometer;
						// registered records whether registration succeeded.
						if (!detector.registered && PelvilorApplication.appContext.getPackageManager()
								.hasSystemFeature("android.hardware.sensor.accelerometer")) {
							final SensorManager sensorManager = detector.sensorManager;
							detector.registered = sensorManager.registerListener(detector.listener,
									sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
						}
						// Stops the previous ticker through its running flag before starting a new
						// one.
						final CameraTickerThread oldTicker = activityCamera.tickerThread;
						if (oldTicker != null) {
							oldTicker.running = false;
							activityCamera.tickerThread = null;
						}
						(activityCamera.tickerThread = new CameraTickerThread(activityCamera)).start();
						final ScreenBrightnessController brightness = activityCamera.brightnessController;
						// The brightness controller is created once and reused; both branches keep
						// the screen on and reset the brightness.
						if (brightness == null) {
							final ScreenBrightnessController created = activityCamera.brightnessController = new ScreenBrightnessController(
									(LinearLayout) activityCamera.findViewById(com.pelvilor.manythingviewer.R.id.dimmer),
									activityCamera, activityCamera.dimmerSettings);
							activityCamera.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							created.resetBrightness();
						}
						else {
							brightness.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							brightness.resetBrightness();
						}
						try {
							// Paired with unregisterReceiver in surfaceDestroyed; a registration
							// failure is swallowed.
							activityCamera.batteryReceiver = new BatteryReceiver(activityCamera);
							IntentFilter filter = new IntentFilter();
							filter.addAction("android.intent.action.BATTERY_CHANGED");
							activityCamera.registerReceiver(activityCamera.batteryReceiver, filter);
						}
						catch (Exception e) {
							String stack = e.toString();
						}
						PelvilorUtils.cameraCallback = activityCamera;
						BaseActivity.currentActivity = activityCamera;
						PelvilorUtils.isNetworkAvailable(activityCamera);
						PelvilorUtils.sendUiAction("camera_screen_opened", activityCamera.getAnalytics(), false);
						final long startTime = ActivityCamera.startTime;
						// Shows the time elapsed since startTime, or the formatted duration of
						// zero when no start time is set.
						if (startTime != 0L) {
							activityCamera.timerText.setText(ActivityCamera.formatDuration(System.currentTimeMillis() - ActivityCamera.startTime));
						}
						else {
							activityCamera.timerText.setText(ActivityCamera.formatDuration(startTime));
						}
						PelvilorUtils.hasFreeStorage(Boolean.TRUE);
						activityCamera.updateStatus();
						activityCamera.updateControls();
						activityCamera.getAnalytics().writeMetadata();
						activityCamera.sendUpdate("events", activityCamera.cameraController);
					}
				}

				@Override
				public final void surfaceChanged(SurfaceHolder holder, int effect, int w, int h) {}

				@Override
				public final void surfaceDestroyed(SurfaceHolder holder) {
					// Cleared first, so a restartPreview that arrives during teardown returns at
					// once.
					surfaceReady = false;
					if (host != null) {
						// Undoes surfaceCreated: it stops the sensor, ticker, playback thread and
						// RTSP client and clears the active flag in preferences.
						final ActivityCamera activityCamera = (ActivityCamera) host;
						ActivityCamera.isSurfaceActive = false;
						activityCamera.setCameraState(1, activityCamera.skipSetup);
						activityCamera.getAnalytics().writeMetadata();
						try {
							activityCamera.unregisterReceiver(activityCamera.batteryReceiver);
						}
						catch (Exception e) {
							String stack = e.toString();
						}
						if (activityCamera.brightnessController != null) {
							activityCamera.brightnessController = null;
						}
						final ShakeDetector detector = activityCamera.shakeDetector;
						if (detector != null) {
							if (detector.registered) {
								detector.sensorManager.unregisterListener(detector.listener);
								detector.registered = false;
							}
							activityCamera.shakeDetector = null;
						}
						final SoundPlayer soundPlayer = activityCamera.soundPlayer;
						if (soundPlayer != null) {
							final PlaybackThread playbackThread = soundPlayer.playbackThread;
							if (playbackThread != null) {
								playbackThread.running = false;
							}
						}
						final CameraTickerThread ticker = activityCamera.tickerThread;
						if (ticker != null) {
							ticker.running = false;
							activityCamera.tickerThread = null;
						}
						PelvilorUtils.cameraCallback = null;
						final RtspConnection rtspConnection = activityCamera.rtspConnection;
						if (rtspConnection != null) {
							rtspConnection.pause();
						}
						PreferenceManager.getDefaultSharedPreferences(activityCamera).edit()
								.putBoolean("ActivityCameraActive", false).commit();
					}
					// Runs whether or not a host is set, so the camera is always freed when the
					// surface goes away.
					try {
						releaseResources();
					}
					catch (Exception e) {
						String stack = e.toString();
					}
				}
			};
			surfaceView.getHolder().addCallback(surfaceCallback);
		}
	}

	public void resetFrameTimer() {
		// Zeroes the clock's start time, only while the shared frame clock exists and is enabled.
		if(CameraSession.sFrameClock!=null&&CameraSession.sFrameClock.enabled){
			CameraSession.sFrameClock.startTime=0;
		}
	}

	/**
	 * Starts the camera
	 * @param mode 0 sizes the preview to the configured quality, 1 uses the largest preview size
	 */
	public final void startCamera(int mode) throws IOException {
		// Stays false until the preview has fully started, so a failure below leaves it false.
		previewStarted = false;
		try {
			// Always starts from a released camera.
			releaseResources();
		}
		catch (Exception e) {
			throw e;
		}

		synchronized (cameraLock) {
			// The stored "cameraID" takes precedence over cameraId.
			camera = Camera.open(prefs != null ? prefs.getInt("cameraID", cameraId) : cameraId);


			// The GL thread must be running before its surface texture can be given to the camera.
			try {
				surfaceView.startGLThread();
				camera.setPreviewTexture(surfaceView.getSurfaceTexture());
			}
			catch (Exception e) {
				String t = e.toString();
				try {
					releaseResources();
				}
				catch (Exception e2) {
				}
				// A failure here writes a crash report (which exits) only when a host is set;
				// otherwise setup continues.
				if (host != null) {
					StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
					reportStackTrace(stackTraceElements);
				}
			}
			// Asynchronous camera errors take the same path: release, then a crash report if a
			// host is set.
			camera.setErrorCallback(new Camera.ErrorCallback() {
				@Override
				public final void onError(int error, Camera failedCamera) {
					try {
						releaseResources();
					}
					catch (Exception e2) {
					}
					if (host != null) {
						StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
						reportStackTrace(stackTraceElements);
					}
				}
			});
			Camera.Parameters parameters = camera.getParameters();
			parameters.setRecordingHint(true);
			if (parameters.getFlashMode() != null) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			// Snaps the requested settings to what the device supports before sizes are chosen.
			currentConfig = RequestRunner.closestSupported(parameters, currentConfig);

			final int[] bounds = RequestRunner.fpsRange(parameters);


			Camera.Size preview = null;
			// Only modes 0 and 1 choose a preview size; mode 1 takes the widest preview size.
			if (mode == 0) {
				preview = chooseCameraSize(1, parameters, config.width, config.height);
			}
			else if (mode == 1) {
				for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
					if (preview == null || size.width > preview.width) {
						preview = size;
					}
				}
			}
			// The recording size is chosen from the quality fields, separately from the preview
			// size, and stored for startRecorder.
			final Camera.Size frame = chooseCameraSize(0, parameters, videoWidth, videoHeight);
			parameters.setPreviewSize(preview.width, preview.height);
			CameraConfig.recordSize = frame;


			parameters.setPreviewFpsRange(bounds[0], bounds[1]);

			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);

			// The shutter sound is disabled only on cameras that allow it.
			if (info.canDisableShutterSound) {
				camera.enableShutterSound(false);
			}

			parameters.setRecordingHint(true);
			camera.setParameters(parameters);
			try {
				parameters = camera.getParameters();
				// Focus is set in a second pass after the main parameters are applied. The stored
				// focus mode is used only if the device supports it, and failures here are
				// ignored.
				String focusMode = "infinity";
				if (prefs != null) {
					focusMode = prefs.getString("focusMode", "infinity");
				}
				final List<String> supportedFocusModes = parameters.getSupportedFocusModes();
				if (supportedFocusModes.contains(focusMode)) {
					parameters.setFocusMode(focusMode);
				}
				camera.setParameters(parameters);
			}
			catch (Exception e) {
				final String stack = e.getMessage();
			}
			// Orientation is set before startPreview so the first frames are already turned
			// correctly.
			camera.setDisplayOrientation(getDisplayOrientation());
			camera.startPreview();

			// Index 1 is treated as the front camera for mirroring in the renderer.
			surfaceView.setFrontFacingCamera(1 == cameraId);
			surfaceView.videoWidth = preview.width;
			surfaceView.videoHeight = preview.height;
			previewStarted = true;

		}
	}

	public final void measureFrameRate() {
		final Semaphore lock = new Semaphore(0);
		final Camera.PreviewCallback callback = new Camera.PreviewCallback() {
			private long now, previous;
			private int frameCount = 0;
			private int totalDelta = 0;
			private long sampleCount = 0;

			@Override
			public final void onPreviewFrame(byte[] data, Camera previewCamera) {
				// Timestamps are in microseconds. The first three frames are not sampled, so
				// samples begin at frame 4.
				frameCount++;
				now = System.nanoTime() / 1000;
				if (frameCount > 3) {
					totalDelta += now - previous;
					sampleCount++;
				}
				// From frame 21 onward, samples cover frames 4 to 21 (18 intervals). An average
				// interval of 66666 µs gives 1000000/66666 = 15, plus 1 = 16 fps.
				if (frameCount > 20) {
					// We find the average framerate
					currentConfig.framerate = (int) (1000000 / (totalDelta / sampleCount) + 1);
					// Released on every frame after the twentieth until the callback is removed;
					// the first release wakes the waiting thread.
					lock.release();
				}
				previous = now;
			}
		};
		try {
			camera.setPreviewCallback(callback);
			try {
				// Waits at most two seconds. On a timeout the previous framerate stays and is
				// stored anyway.
				lock.tryAcquire(2, TimeUnit.SECONDS);
				final int fps = currentConfig.framerate;
				if (prefs != null) {
					final SharedPreferences.Editor editor = prefs.edit();
					// The key combines the requested frame rate, the profile and the requested
					// size.
					editor.putInt("libstreaming-fps" + config.framerate + "," + profile + "," + config.width + config.height, currentConfig.framerate);
					editor.commit();
				}
			}
			catch (InterruptedException e) {

			}

			// Removes the measuring callback so later preview callbacks can take its place.
			camera.setPreviewCallback(null);
		}
		catch (Exception e) {
			final String stack = e.toString();
		}
	}

	/**
	 * Stops a camera preview.
	 */
	@Override
	public final synchronized void stop() {
		// Does nothing while no camera is open.
		if (camera != null) {
			// Mode 2 feeds the encoder through buffered preview callbacks, so that callback is
			// removed.
			if (mMode == 2) {
				try {
					camera.setPreviewCallbackWithBuffer(null);
				}
				catch (RuntimeException e) {
					final String stack = e.toString();
				}
			}
			// Mode 5 detaches the encoder surface from the renderer before the session stops.
			if (mMode == 5) {
				surfaceView.removeMediaCodecSurface();
			}
			super.stop();
			// Takes the camera back from MediaRecorder after the session stops.
			reconnectCamera();
		}
		final long time = System.currentTimeMillis();
	}

	/**
	 * Shared between stopRecorder and its watchdog thread to signal that stop has returned.
	 */
	public static final class Flag {

		public boolean active = false;
	}
}
