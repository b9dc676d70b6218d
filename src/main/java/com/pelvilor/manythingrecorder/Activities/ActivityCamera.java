package com.pelvilor.manythingrecorder.Activities;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvilor.autostart.BroadcastReceiver;
import com.pelvilor.autostart.PelvilorAutoStartService;
import com.pelvilor.manythingrecorder.Classes.ClassImageManager;
import com.pelvilor.manythingviewer.R;
import com.pelvilor.utils.PreferenceKeys;

import net.majorkernelpanic.streaming.gl.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONObject;

import app.audio.AudioMonitor;
import app.audio.AudioStartEventTask;
import app.camera.CameraController;
import app.camera.StartSessionTask;
import app.camera.SetFocusModeTask;
import app.camera.StopSessionTask;
import app.camera.SwitchCameraTask;
import app.camera.TakePictureTask;
import app.camera.UpdateOrientationTask;
import app.camera.listeners.AppCloseListener;
import app.camera.listeners.BackButtonListener;
import app.camera.listeners.BatteryReceiver;
import app.camera.listeners.ButtonDimTouchListener;
import app.camera.listeners.CameraDimTouchListener;
import app.camera.listeners.RecordButtonListener;
import app.camera.listeners.SetFirstLabelRunnable;
import app.camera.listeners.SetSecondLabelRunnable;
import app.camera.listeners.SettingsButtonListener;
import app.camera.listeners.StatsUpdater;
import app.camera.listeners.SwitchCameraListener;
import app.camera2.CameraDevice;
import app.camera2.VideoRecorder2;
import app.core2.AccountManager;
import app.core2.SettingsSync;
import app.live.CameraTickerThread;
import app.live.MetadataQueue;
import app.live.ScreenBrightnessController;
import app.live.ShakeDetector;
import app.live.SoundPlayer;
import app.motion.FrameProcessTask;
import app.motion.MotionController;
import app.motion.MotionListener;
import app.motion.ResetTask;
import app.motion.RestartTask;
import app.motion.SetActiveTask;
import app.motion.SetRecordingTask;
import app.motion.SetSensitivityTask;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;

/**
 * The recorder screen: the phone acts as a camera. It owns the camera engine (a CameraController
 * driving a VideoRecorder2 on its own thread), the motion and audio detectors, and the status
 * flags the metadata queue, the command poller and TimeUtils read.
 */
public class ActivityCamera extends BaseActivity implements CameraDevice.CameraHostListener,
        MotionListener, AudioMonitor.Callback, SoundPlayer.RecorderHost, PelvilorUtils.CameraCallback, SurfaceView.FrameListener {

    /** Status read by TimeUtils and MetadataQueue. */
    public static volatile boolean alertActive = false;
    public static volatile boolean cameraOn = false;
    public static volatile boolean onCellular = false;
    public static volatile boolean featureEnabled = false;
    public static volatile boolean recordOnMotion = false;
    public static volatile boolean recordOnMotionSuccess = false;
    public static volatile boolean pendingStop = false;
    public static volatile boolean pendingFlag = false;
    public static volatile boolean permissionsGranted = false;
    public static volatile boolean mobileDataAllowed = true;
    public static volatile boolean recordingPaused = false;
    public static volatile boolean pauseRecording = false;
    public static volatile boolean isSurfaceActive = false;
    public static volatile boolean isClosing = false;

    public static int batteryLevel = 0;
    public static int lastBatteryStatus = -1;
    /** 2 normal, 3 stills, 4 audio_stills, 5 video_only (TimeUtils.getRecordingMode). */
    public static int statusCode = 2;
    public static int lastTotalMemory = -1;
    public static int lastMaxMotion = -1;
    public static int lastFreeMemory = 0;
    public static int audioAlertLevel = 0;

    public static long sessionStartMillis = 0;
    public static long startTime = 0;
    public static long recordingStopTime = 0;
    public static long lastUploadTime = 0;
    public static long lastSettingsChangeTime = 0;
    public static long alertStartTime = 0;
    /** Current encoder bit rate, shown as "bitrate" and sent as "br". */
    public static long elapsedTime = 0;

    public static String sessionId = null;
    /** Last power source sent (BatteryReceiver compares with equals, so never null). */
    public static String lastSessionKey = "";
    /** Last battery band sent. */
    public static String lastStreamUrl = "";
    public static String localIpAddress = "";
    public static String appVersion = "";
    public static String alertMessage = null;
    public static int[] encoderSize = new int[2];

    public static final String[] requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /** An alert ends this long after its last trigger. */
    public static final long ALERT_LENGTH_MILLIS = 30000L;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public SettingsSync streamingHelper;
    public ActivityManager activityManager;
    public final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    public boolean displayStreamInfo = false;
    public volatile boolean busy = false;
    public volatile boolean batteryLow = false;
    /** Set when an alert's recording is stopped, so its last chunk keeps the alert info. */
    private volatile boolean alertChunkStopping = false;
    public boolean skipSetup = false;
    public String cdnPrefix = "";
    public String cdnSuffix = "";

    public CameraController cameraController;
    public CameraController recorder;
    public rtsp.RtspConnection rtspConnection;
    public MotionController motionController;
    public AudioMonitor audioMonitor;
    public HandlerThread detectorThread;
    /** Reads the microphone while the camera is on; cleared to stop it. */
    public volatile Thread micSampler;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final Runnable alertEndTask = new Runnable() {
        public void run() {
            endAlert();
        }
    };

    public ShakeDetector shakeDetector;
    public CameraTickerThread tickerThread;
    public ScreenBrightnessController brightnessController;
    public SurfaceView dimmerSettings;
    public BatteryReceiver batteryReceiver;
    public SoundPlayer soundPlayer;

    public ImageView settingsButton;
    public ImageView miniThingView;
    public View switchCameraButton;
    public ProgressBar progressBar;
    public TextView recordingModeView;
    public TextView warningView;
    public TextView streamInfoView;
    public TextView timerText;

    /** Told by VideoRecorder2 when a chunk starts and stops. */
    public interface ActivityRecordingCallback extends CameraDevice.RecordingEventListener {
        void onRecordingStarted(long startTimeMillis);

        void onRecordingStopped();
    }

    public static String formatDuration(long millis) {
        long seconds = Math.max(0L, millis) / 1000L;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600L, (seconds / 60L) % 60L, seconds % 60L);
    }

    public final String elapsedTime(long millis) {
        return formatDuration(millis);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // remember this screen as the last one shown: the next launch opens the camera again
        AccountManager.instance.prefsEditor.putInt("lastScreen", 2).commit();
        // the recorder comes back after a reboot or a crash until the user closes it (AppCloseListener)
        BroadcastReceiver.setAutoStart(true);
        startService(new Intent(this, PelvilorAutoStartService.class));
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        streamingHelper = getAnalytics().settingsProvider;
        // the phone's own camera is the one its settings screen (the settings button) sets up
        selectedDevice = streamingHelper.device;
        prefs = streamingHelper.prefs;
        prefsEditor = streamingHelper.prefsEditor;
        appVersion = PelvilorUtils.getVersionName();
        featureEnabled = true;
        PelvilorUtils.initPreferences(streamingHelper);

        settingsButton = (ImageView) findViewById(R.id.settingsButton);
        miniThingView = (ImageView) findViewById(R.id.miniThingView);
        switchCameraButton = findViewById(R.id.switchCameraButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recordingModeView = (TextView) findViewById(R.id.recordingModeView);
        warningView = (TextView) findViewById(R.id.warningView);
        streamInfoView = (TextView) findViewById(R.id.streamInfoView);
        timerText = (TextView) findViewById(R.id.timerText);
        dimmerSettings = (SurfaceView) findViewById(R.id.surfaceView);

        settingsButton.setOnTouchListener(new ButtonDimTouchListener(this));
        settingsButton.setOnClickListener(new SettingsButtonListener(this));
        miniThingView.setOnTouchListener(new CameraDimTouchListener(this));
        miniThingView.setOnClickListener(new RecordButtonListener(this));
        switchCameraButton.setOnClickListener(new SwitchCameraListener(this));
        findViewById(R.id.backButton).setOnClickListener(new BackButtonListener(this));

        soundPlayer = new SoundPlayer();
        SoundPlayer.recorderHost = this;

        // One engine: the same VideoRecorder2 previews and records chunks into outputDir.
        VideoRecorder2 engine = new VideoRecorder2();
        engine.host = this;
        engine.activity = this;
        engine.prefs = prefs;
        engine.outputDir = getExternalFilesDir(null) + "/chunks";
        cameraController = recorder = new CameraController(engine, engine);
        engine.setSurfaceView(dimmerSettings);
        dimmerSettings.frameListener = this;

        detectorThread = new HandlerThread("Detectors");
        detectorThread.start();
        Handler detectorHandler = new Handler(detectorThread.getLooper());
        motionController = new MotionController(prefs, this, detectorHandler);
        motionController.post(new SetSensitivityTask(motionController, PelvilorUtils.getPreferenceInt(prefs, "MotionSensitivity")));
        audioMonitor = new AudioMonitor(prefs, this, detectorHandler);
        audioMonitor.updateSensitivity();
        // the camera opens with the focus mode chosen in the settings
        prefsEditor.putString("focusMode", PelvilorUtils.getPreferenceString("CameraFocusMode", prefs, PreferenceKeys.DEFAULT_CAMERA_FOCUS)).commit();
        applySettings();
        // A session that was on when the app last stopped comes back on.
        if (PelvilorUtils.getPreferenceBoolean(prefs, "sessionInProgress")) {
            setCameraState(0, false);
        }
    }

    @Override
    public void onDestroy() {
        isClosing = true;
        if (cameraController != null) {
            cameraController.quit();
        }
        micSampler = null;
        if (detectorThread != null) {
            detectorThread.quit();
        }
        uiHandler.removeCallbacks(alertEndTask);
        if (SoundPlayer.recorderHost == this) {
            SoundPlayer.recorderHost = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving the recorder closes the app, after the user confirms (OK reports 1, which AppCloseListener takes);
        // unanswered, the prompt goes after 30 seconds and the recorder keeps running.
        showDialog(getString(R.string.close_app_title), getString(R.string.close_app_message), 12, new AppCloseListener(this));
    }

    /** The phone turned: the screen stays (the manifest keeps it through orientation changes) and the preview turns with it. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (cameraController != null) {
            cameraController.post(new UpdateOrientationTask(cameraController));
        }
    }

    /** HD still requested by the "capturehdstill" command. */
    @Override
    public void onPrepare() {
        // the still is this phone's own: PictureSaver uploads it for the selected device
        selectedDevice = streamingHelper.device;
        if (cameraController != null) {
            cameraController.post(new TakePictureTask(cameraController));
        }
    }

    /**
     * Reads the recorder settings: record-on-motion, mobile data, the stream info overlay, the
     * detector sensitivities and the camera facing.
     */
    public final void applySettings() {
        recordOnMotion = PelvilorUtils.getPreferenceBoolean(prefs, "RecordOnMotionEnabled");
        mobileDataAllowed = PelvilorUtils.getPreferenceBoolean(prefs, "AllowMobileData");
        displayStreamInfo = PelvilorUtils.getPreferenceBoolean(prefs, "DisplayStreamInfo");
        // 2 normal, 3 stills, 4 audio_stills (stills with sound), 5 video_only (muted)
        boolean stills = PelvilorUtils.getPreferenceBoolean(prefs, "StillsOnly");
        boolean muted = PelvilorUtils.getPreferenceBoolean(prefs, "MuteAudio");
        statusCode = stills ? (muted ? 3 : 4) : (muted ? 5 : 2);
        lastSettingsChangeTime = System.currentTimeMillis();
        if (motionController != null) {
            motionController.post(new SetSensitivityTask(motionController, PelvilorUtils.getPreferenceInt(prefs, "MotionSensitivity")));
        }
        if (audioMonitor != null) {
            audioMonitor.updateSensitivity();
        }
        if (cameraController != null) {
            int wanted = PelvilorUtils.getPreferenceBoolean(prefs, "FrontFacingCamera") ? 1 : 0;
            cameraController.post(new SwitchCameraTask(cameraController, wanted));
            // a focus mode newly chosen in the settings restarts the preview with it
            String focus = PelvilorUtils.getPreferenceString("CameraFocusMode", prefs, PreferenceKeys.DEFAULT_CAMERA_FOCUS);
            if (!focus.equals(prefs.getString("focusMode", focus))) {
                cameraController.post(new SetFocusModeTask(cameraController, focus));
            }
        }
        updateStatus();
    }

    /** Back from the settings screen: its changes take effect, and the phone's commands (which it took over) come here again. */
    @Override
    public void onResume() {
        super.onResume();
        applySettings();
        sendUpdate("events", cameraController);
    }

    /** 0 turns the camera on (user or command), 1 turns it off. */
    public final void setRecordingState(int state) {
        prefsEditor.putBoolean("sessionInProgress", state == 0).commit();
        setCameraState(state, false);
    }

    /**
     * 0 starts a session on the engine, 1 stops it. With keepState the on/off flag stays as it
     * was, so a session stopped by a surface teardown comes back with the surface.
     */
    public final void setCameraState(int state, boolean keepState) {
        if (state == 0) {
            if (cameraOn && cameraController.sessionStarted) {
                return;
            }
            cameraOn = true;
            sessionStartMillis = System.currentTimeMillis();
            sessionId = PelvilorUtils.getPhoneUid() + "_" + sessionStartMillis;
            // With record-on-motion the chunks are recorded only during alerts (startAlert).
            if (!recordOnMotion) {
                postStartSession();
            }
            getAnalytics().addEvent(getAnalytics().eventBuilder.makeSessionStartEvent(), true);
            if (motionController != null) {
                // a fresh detector, reading the zones (mask) and sensitivity of the current settings
                motionController.post(new RestartTask(motionController));
                motionController.post(new SetSensitivityTask(motionController, PelvilorUtils.getPreferenceInt(prefs, "MotionSensitivity")));
                motionController.post(new SetActiveTask(motionController));
            }
            if (micSampler == null) {
                sampleMicrophone();
            }
            sendMotionSettings();
        } else {
            cameraController.post(new StopSessionTask(cameraController));
            try {
                getAnalytics().addEvent(MetadataQueue.EventBuilder.makeStopEvent(this), true);
            } catch (Exception e) {
                logError(e.toString());
            }
            if (!keepState) {
                cameraOn = false;
                recordingStopTime = System.currentTimeMillis();
            }
            startTime = 0;
            micSampler = null;
            if (motionController != null) {
                motionController.post(new ResetTask(motionController));
            }
            endAlert();
        }
        updateStatus();
        updateControls();
    }

    /** Each preview frame is the still a saved image takes and, while the camera is on, is scanned for motion. */
    public final void onFrame(Bitmap frame) {
        ClassImageManager.cachedBitmap = frame;
        if (cameraOn && motionController != null) {
            motionController.post(new FrameProcessTask(motionController, frame));
        }
    }

    /** Hands the audio monitor the microphone's level (each buffer's peak, on its 0-200 scale) ten times a second. */
    public final void sampleMicrophone() {
        micSampler = new Thread("MicSampler") {
            public void run() {
                AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(1600, AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
                short[] buffer = new short[800];
                try {
                    mic.startRecording();
                    while (micSampler == this) {
                        int peak = 0;
                        for (int i = 0, read = mic.read(buffer, 0, buffer.length); i < read; i++) {
                            peak = Math.max(peak, Math.abs(buffer[i]));
                        }
                        audioMonitor.handler.post(new AudioStartEventTask(audioMonitor, peak * 200 / 32768));
                    }
                } catch (RuntimeException e) {
                    logError(e.toString());
                } finally {
                    mic.release();
                }
            }
        };
        micSampler.start();
    }

    /**
     * Queues a session start on the engine with the quality, resolution and sources of the
     * current settings.
     */
    public final void postStartSession() {
        String quality = onCellular
                ? PelvilorUtils.getPreferenceString("VideoQualityCellular", prefs, PreferenceKeys.DEFAULT_BITRATE_CELLULAR)
                : PelvilorUtils.getPreferenceString("VideoQualityWiFi", prefs, PreferenceKeys.DEFAULT_BITRATE_WIFI);
        String resolution = PelvilorUtils.getPreferenceString("AndroidEncoderResolution", prefs, PreferenceKeys.DEFAULT_ENCODER_RESOLUTION);
        encoderSize = CameraDevice.resolutionForLevel(resolution);
        elapsedTime = VideoRecorder2.parseQualityParams(quality)[1];
        boolean audio = statusCode == 2 || statusCode == 4;
        boolean video = statusCode == 2 || statusCode == 5;
        if (!audio && !video) {
            return;
        }
        cameraController.post(new StartSessionTask(cameraController, sessionId, recordingCallback,
                cameraController.live, audio, video, quality, resolution));
    }

    /** Tells the motion detector whether it records on motion. */
    public final void sendMotionSettings() {
        if (motionController != null) {
            motionController.post(new SetRecordingTask(motionController));
        }
    }

    public final void onRecordingFailed() {
        busy = false;
        startTime = 0;
        runOnUiThread(new SetSecondLabelRunnable(this, getString(R.string.recording_failed)));
    }

    /**
     * Called by the motion and audio detectors and by talkback. Starts an alert (or extends the
     * running one), and with record-on-motion records chunks until the alert ends.
     */
    public final void startAlert(long alertTime, String type) {
        if (!alertActive) {
            alertActive = true;
            alertStartTime = alertTime;
            alertMessage = type;
            if (recordOnMotion && cameraOn && !cameraController.sessionStarted) {
                recordOnMotionSuccess = true;
                postStartSession();
            }
            getAnalytics().saveImage(0, System.currentTimeMillis(), String.valueOf(alertTime), true);
        }
        uiHandler.removeCallbacks(alertEndTask);
        uiHandler.postDelayed(alertEndTask, ALERT_LENGTH_MILLIS);
        updateStatus();
    }

    public final void endAlert() {
        uiHandler.removeCallbacks(alertEndTask);
        if (alertActive) {
            alertActive = false;
            getAnalytics().addEvent(MetadataQueue.EventBuilder.makeValueEvent("alert", getAnalytics().eventBuilder.makeAlertEvent(alertStartTime, alertMessage)), true);
            if (recordOnMotionSuccess) {
                recordOnMotionSuccess = false;
                alertChunkStopping = true;
                cameraController.post(new StopSessionTask(cameraController));
            }
        }
    }

    /** The server's "live" answer: restarts the session when the server no longer sees it. */
    public final void checkStreamLiveness(boolean live) {
        if (!live && cameraOn && cameraController != null && cameraController.live) {
            cameraController.post(new StopSessionTask(cameraController));
            postStartSession();
        }
    }

    public final void updateStatus() {
        runOnUiThread(new SetFirstLabelRunnable(this, app.util.TimeUtils.getRecordingMode()));
        runOnUiThread(new StatsUpdater(this));
    }

    public final void updateControls() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (miniThingView != null) {
                    miniThingView.setImageResource(cameraOn ? R.drawable.record_on_glow : R.drawable.record_off);
                }
                if (warningView != null) {
                    warningView.setText(batteryLow ? getString(R.string.battery_low) : "");
                }
            }
        });
    }

    /** Starts the command poller for this recorder. */
    public final void sendUpdate(String type, CameraController controller) {
        startSession(type, streamingHelper);
    }

    public final void logError(String message) {
        if (cameraController != null) {
            cameraController.log(message);
        }
    }

    /** Told by the recorder about each chunk. */
    public final ActivityRecordingCallback recordingCallback = new ActivityRecordingCallback() {
        public void onRecordingStarted(long startTimeMillis) {
            startTime = startTimeMillis;
        }

        public void onRecordingStopped() {
            // The finished chunk goes on the upload queue: the video under mp4/, its data (.dat) under mp4files/
            CameraController controller = cameraController;
            if (controller != null && controller.state.config != null) {
                VideoRecorder2 rec = controller.state.config.recorder;
                try {
                    String name = Long.toString(rec.startTimeMillis);
                    new File(rec.getOutputPath(rec.startTimeMillis)).renameTo(new File(MetadataQueue.getDataDir("mp4"), name + ".mp4"));
                    JSONObject data = new JSONObject().put("startt", rec.startTimeMillis).put("endt", System.currentTimeMillis())
                            .put("session", sessionStartMillis).put("codec", "h264").put("bitrate", rec.bitRate);
                    if (alertActive || alertChunkStopping) {
                        alertChunkStopping = false;
                        getAnalytics().addAlertInfo(alertStartTime, alertMessage, data);
                    }
                    File dat = new File(MetadataQueue.getDataDir("mp4files"), name + ".dat");
                    FileOutputStream out = new FileOutputStream(dat);
                    out.write(data.toString().getBytes("UTF-8"));
                    out.close();
                    getAnalytics().addFile(3, dat.getPath());
                } catch (Exception e) {
                    logError(e.toString());
                }
            }
        }
    };
}
