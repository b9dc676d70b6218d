package com.pelvilor.manythingviewer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import app.camera2.CameraDevice;
import app.core2.AccountManager;
import app.core2.HttpUtil;
import app.live.AppConfig;
import app.live.MetadataQueue;
import app.live.SoundPlayer;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;

import com.google.gson.JsonObject;
import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/** The recorder: the phone as a camera, opened from the menu's camera button. */
@Config(shadows = RecorderTest.EncodingMediaRecorder.class)
public class RecorderTest extends ScreenTest {
    /** The encoder Robolectric lacks: a stopped recording leaves its file, 32 KB for each second recorded. */
    @Implements(MediaRecorder.class)
    public static class EncodingMediaRecorder extends ShadowMediaRecorder {
        private long started;

        @Implementation
        @Override
        protected void start() {
            super.start();
            started = System.currentTimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[(int) (32768 * Math.max(1, (System.currentTimeMillis() - started) / 1000))]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A camera that can focus at infinity or continuously for video. */
    @Implements(Camera.class)
    public static class FocusingCamera extends ShadowCamera {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            shadowOf(parameters).setSupportedFocusModes("infinity", "continuous-video");
            return parameters;
        }
    }

    private ActivityController<ActivityCamera> opened;
    /** What the microphone hears: each of its 16-bit samples, given in real time (8 kHz). */
    private volatile short sound = 0;

    @After
    public void closeRecorder() {
        if (opened != null) {
            opened.get().setRecordingState(1);
            opened.pause().stop().destroy();
            opened = null;
        }
        ActivityCamera.featureEnabled = false; // the phone is a viewer again
        if (BaseActivity.eventsSession != null) { // and its command channel ends with this test's server
            BaseActivity.eventsSession.stop();
            BaseActivity.eventsSession = null;
        }
        BaseActivity.selectedDevice = null;
    }

    /** Signs up, allows the camera and taps the menu's camera button; the system then creates the preview surface. */
    private ActivityCamera openRecorder() throws Exception {
        Intent menu = register("phone@example.com", "password1");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front); // a phone with a back and a front camera
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                Arrays.fill(data, offset, offset + size, sound);
                return size;
            }
        });
        // on Wi-Fi, where the phone uploads its images
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowStatFs.registerStats(app.getDir("pelvilorMeta", Context.MODE_PRIVATE), 100000, 100000, 100000);
        PelvilorUtils.hasFreeStorage(true);
        // uploads an earlier test started end on a main looper that was reset before they could say so, and the
        // images and chunks it queued are for an account this test's server never knew
        MetadataQueue.metadataUploading = MetadataQueue.stillUploading = MetadataQueue.thumbUploading = MetadataQueue.mp4Uploading = false;
        for (int queue = 1; queue <= 3; queue++) {
            MetadataQueue.instance.getQueue(queue).clear();
        }
        press(Robolectric.buildActivity(ActivitySelectFunction.class, menu).setup().get().findViewById(R.id.redButton));
        Intent camera = nextScreen();
        assertEquals(ActivityCamera.class.getName(), camera.getComponent().getClassName());
        opened = Robolectric.buildActivity(ActivityCamera.class, camera).setup();
        ActivityCamera recorder = opened.get();
        for (SurfaceHolder.Callback callback : shadowOf(recorder.dimmerSettings).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(recorder.dimmerSettings.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        return recorder;
    }

    /** Waits until the phone has sent an event the server keeps that matches. */
    private boolean sent(Predicate<JsonObject> match) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (backend.events(PelvilorUtils.getPhoneUid()).stream().anyMatch(match)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void theCameraOpensFromTheMenuRecordsAChunkThatReachesTheServerAndTheNextLaunchOpensItAgain() throws Exception {
        ActivityCamera recorder = openRecorder();
        assertEquals("Standby", recorder.recordingModeView.getText().toString());
        assertEquals(R.drawable.cell_settings, shadowOf(recorder.settingsButton.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.record_off, shadowOf(recorder.miniThingView.getDrawable()).getCreatedFromResId());
        // set to record all the time, not only on motion
        recorder.prefs.edit().putBoolean("RecordOnMotionEnabled", false).commit();
        recorder.applySettings();

        press(recorder.miniThingView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("normal", recorder.recordingModeView.getText().toString());
        assertEquals(R.drawable.record_on_glow, shadowOf(recorder.miniThingView.getDrawable()).getCreatedFromResId());
        assertTrue(sent(event -> event.toString().contains("\"e\":\"start\"")));

        press(recorder.miniThingView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Standby", recorder.recordingModeView.getText().toString());
        assertTrue(sent(event -> event.toString().contains("\"type\":\"stop\"")));
        assertTrue(sent(event -> event.toString().contains("\"type\":\"chunk\"")));
        assertEquals(1, backend.uploads.size());

        Robolectric.buildActivity(ActivityMainActivity.class).setup();
        assertEquals(ActivityCamera.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** A dark picture, with a light band over the upper or lower half. */
    private static Bitmap frame(String band) {
        Bitmap frame = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        int[] light = new int[480 * 180];
        Arrays.fill(light, Color.WHITE);
        if (!band.isEmpty()) {
            frame.setPixels(light, 0, 480, 0, band.equals("upper") ? 0 : 180, 480, 180);
        }
        return frame;
    }

    /** Shows the camera the picture and waits until it was scanned. */
    private void show(ActivityCamera recorder, String band) throws InterruptedException {
        recorder.dimmerSettings.drawFrame(frame(band));
        CountDownLatch scanned = new CountDownLatch(1);
        recorder.motionController.post(scanned::countDown);
        scanned.await(5, TimeUnit.SECONDS);
    }

    @Test
    public void motionInAnEnabledZoneRaisesAMotionAlertAndMotionOutsideTheZonesNone() throws Exception {
        ActivityCamera recorder = openRecorder();
        // the upper half (rows 1-3 of the 6 x 10 grid) is drawn "don't monitor"
        StringBuilder upperHalf = new StringBuilder("[1");
        for (int id = 2; id <= 30; id++) {
            upperHalf.append(',').append(id);
        }
        recorder.prefs.edit().putString("motionGridBack", upperHalf.append(']').toString()).commit();
        press(recorder.miniThingView);
        for (int i = 0; i < 10; i++) {
            show(recorder, "");
        }
        show(recorder, "upper");
        show(recorder, "");
        assertFalse(ActivityCamera.alertActive);

        show(recorder, "lower");
        assertTrue(ActivityCamera.alertActive);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActivityCamera.ALERT_LENGTH_MILLIS));
        assertTrue(sent(event -> event.toString().contains("\"type\":\"alert\"") && event.toString().contains("motion")));
    }

    @Test
    public void captureStillCommandsUploadAStillAndAnHdStill() throws Exception {
        ActivityCamera recorder = openRecorder();
        press(recorder.miniThingView);
        recorder.dimmerSettings.drawFrame(frame(""));
        String phone = PelvilorUtils.getPhoneUid();
        // the owner sends the phone's camera the tasks, as the viewer sends its camera tasks, until its command channel is open
        for (int i = 0; i < 50 && (backend.cameraNames("phone@example.com").isEmpty() || backend.stills(phone).isEmpty()
                || backend.hdStills(phone).isEmpty()); i++) {
            if (!backend.cameraNames("phone@example.com").isEmpty()) {
                PelvilorUtils.sendCameraTask(AppConfig.INSTANCE.loggerUrl, phone, "capturestill");
                PelvilorUtils.sendCameraTask(AppConfig.INSTANCE.loggerUrl, phone, "capturehdstill");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        assertFalse(backend.stills(phone).isEmpty());
        assertFalse(backend.hdStills(phone).isEmpty());
    }

    @Test
    public void switchCameraTurnsToTheOtherCameraAndTheSettingsButtonOpensTheSettings() throws Exception {
        ActivityCamera recorder = openRecorder();
        press(recorder.switchCameraButton);
        assertTrue(recorder.prefs.getBoolean("FrontFacingCamera", false));

        press(recorder.settingsButton);
        assertEquals(com.pelvilor.manythingviewer.Activities.ActivitySettingsNew.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aLowBatterySendsThePowerEvent() throws Exception {
        openRecorder();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 0).putExtra("level", 20));
        // the phone's record says it runs on its battery, and holds the low battery event
        assertTrue(sent(event -> event.toString().contains("\"power\":\"unplugged\"") && event.toString().contains("\"type\":\"battery\",\"value\":\"low\"")));
    }

    @Test
    public void afterABootTheAutostartBringsTheRecorderBack() throws Exception {
        openRecorder();
        closeRecorder();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        Intent launch = nextScreen();
        assertEquals(ActivityMainActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(ActivityMainActivity.class, launch).setup();
        assertEquals(ActivityCamera.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aLoudSoundRaisesAnAudioAlert() throws Exception {
        press(openRecorder().miniThingView);
        sound = 30000;
        assertTrue(sent(event -> event.toString().contains("\"t\":\"audio\"")));
    }

    /** The owner sends the phone's camera the task again until its command channel is open and the phone did it. */
    private void command(String action, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            if (!backend.cameraNames("phone@example.com").isEmpty()) {
                PelvilorUtils.sendCameraTask(AppConfig.INSTANCE.loggerUrl, PelvilorUtils.getPhoneUid(), action);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        assertTrue(action, done.getAsBoolean());
    }

    @Test
    public void liveCommandsOpenTheLiveWindowAndALockKeepsItFromShortening() throws Exception {
        ActivityCamera recorder = openRecorder();
        press(recorder.miniThingView);
        BooleanSupplier twoMinutes = () -> recorder.prefs.getLong("liveCommandEnd", 0) > System.currentTimeMillis() + 100000;
        command("livecommand_120", twoMinutes);
        command("locklivecommand", () -> ActivityCamera.pendingStop);
        PelvilorUtils.sendCameraTask(AppConfig.INSTANCE.loggerUrl, PelvilorUtils.getPhoneUid(), "livecommand");
        command("unlocklivecommand", () -> !ActivityCamera.pendingStop);
        assertTrue(twoMinutes.getAsBoolean());
        // unlocked, the plain command's 65 seconds replace the window
        command("livecommand", () -> !twoMinutes.getAsBoolean());
        assertTrue(recorder.prefs.getLong("liveCommandEnd", 0) > System.currentTimeMillis() + 50000);
    }

    @Test
    public void theOwnersVoiceSentToThePhonePlaysThereWithATalkbackAlert() throws Exception {
        press(openRecorder().miniThingView); // recording, the phone is a camera of its account
        String phone = PelvilorUtils.getPhoneUid();
        File voice = new File(app.getCacheDir(), "voice.mp4");
        java.nio.file.Files.write(voice.toPath(), new byte[8000]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(SoundPlayer.buildOutputPath())), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the owner's live view uploads the voice, again until the phone's command channel is open
        for (int i = 0; i < 50 && (SoundPlayer.player == null || !SoundPlayer.player.isPlaying()); i++) {
            if (!backend.cameraNames("phone@example.com").isEmpty()) {
                HttpUtil.uploadFile(AppConfig.INSTANCE.loggerUrl, "/uploadtalkbackaudio?uid=" + phone + "&token=" + AccountManager.instance.authToken,
                        voice, "video/mp4", new JSONObject().put("uid", phone), null, null, null);
            }
            Thread.sleep(200);
        }
        assertTrue(SoundPlayer.player.isPlaying());
        assertTrue(sent(event -> event.toString().contains("\"t\":\"talkback\"")));
        SoundPlayer.stopPlayback(); // the voice ends
    }

    @Test
    public void theStatsOverlayShowsWhileRecordingAndClosingStopsTheRecorderForGood() throws Exception {
        ActivityCamera recorder = openRecorder();
        recorder.prefs.edit().putBoolean("DisplayStreamInfo", true).commit();
        recorder.applySettings();
        press(recorder.miniThingView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, recorder.streamInfoView.getVisibility());
        assertTrue(recorder.streamInfoView.getText().toString().contains(" res:"));

        // the close writes its report and exits the app: here it stops at the report, as after an earlier one
        CameraDevice.crashed = true;
        try {
            press(recorder.findViewById(R.id.backButton));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("OK", ((android.widget.TextView) recorder.dialog.contentView.findViewById(R.id.ok)).getText().toString());
            press(((View) recorder.dialog.contentView.findViewById(R.id.ok).getParent()));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            CameraDevice.crashed = false;
        }
        assertEquals("Standby", recorder.recordingModeView.getText().toString());
        assertEquals(View.GONE, recorder.streamInfoView.getVisibility());
        assertTrue(sent(event -> event.toString().contains("\"type\":\"stop\"")));
        while (shadowOf(app).getNextStartedActivity() != null) { // what the auto-restart service opened while the recorder ran
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void turningThePhoneTurnsThePreviewAndTheRecorderStays() throws Exception {
        ActivityCamera recorder = openRecorder();
        for (int i = 0; i < 50 && (CameraDevice.camera == null || !shadowOf(CameraDevice.camera).isPreviewing()); i++) {
            Thread.sleep(100);
        }
        assertEquals(0, shadowOf(CameraDevice.camera).getDisplayOrientation());

        shadowOf(recorder.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Configuration landscape = new Configuration(recorder.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        opened.configurationChange(landscape);
        for (int i = 0; i < 50 && shadowOf(CameraDevice.camera).getDisplayOrientation() != 270; i++) {
            Thread.sleep(100);
        }
        assertEquals(270, shadowOf(CameraDevice.camera).getDisplayOrientation());
        assertTrue(recorder == opened.get());
    }

    @Test
    @Config(shadows = FocusingCamera.class)
    public void aFocusModeChosenInTheSettingsFocusesTheCameraAndTheRecorderTakesCommandsAgain() throws Exception {
        ActivityCamera recorder = openRecorder();
        press(recorder.miniThingView);
        for (int i = 0; i < 50 && (CameraDevice.camera == null || !shadowOf(CameraDevice.camera).isPreviewing()); i++) {
            Thread.sleep(100);
        }
        assertEquals("continuous-video", CameraDevice.camera.getParameters().getFocusMode());

        press(recorder.settingsButton);
        opened.pause();
        ActivitySettingsNew settings = next();
        ActivitySettingsNew focusModes = tap(settings.findViewById(R.id.optionsList), "Focus mode");
        android.widget.ListView options = focusModes.findViewById(R.id.optionsList);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View row = options.getAdapter().getView(i, null, options);
            if ("Infinity".contentEquals(((android.widget.TextView) row.findViewById(R.id.textView1)).getText())) {
                row.findViewById(R.id.checkBox1).performClick();
            }
        }
        focusModes.finish();
        settings.finish();
        opened.resume();
        for (int i = 0; i < 50 && !"infinity".equals(CameraDevice.camera.getParameters().getFocusMode()); i++) {
            Thread.sleep(100);
        }
        assertEquals("infinity", CameraDevice.camera.getParameters().getFocusMode());
        // and the phone's commands come to the recorder again
        command("capturehdstill", () -> !backend.cameraNames("phone@example.com").isEmpty() && !backend.hdStills(PelvilorUtils.getPhoneUid()).isEmpty());
    }
}
