package com.pelvilor.manythingviewer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import app.schedule.dialog.ActionSettingsDialog;

import com.pelvilor.manythingviewer.Activities.AlertRules.AlertRulesActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.DaySchedulingActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.DaySelectorActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.TimeSchedulingActivity;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** A camera's settings through the cog of the camera list: its rows, detection zones, sensitivity, schedules and alert rules. */
public class CameraSettingsTest extends ScreenTest {

    /** Opens the screen the intent names, to be closed after the test. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return opened(Robolectric.buildActivity(type, intent).setup()).get();
    }

    @org.junit.Before
    public void theAppWasLaunched() {
        appLaunched(); // or the settings screens go back to the launch screen
    }

    /** Logs in as the owner, whose cameras show at once; returns the camera list once its refresh has filled it. */
    private ActivityDeviceList cameraList() throws InterruptedException {
        logIn("owner@example.com", "password1");
        ActivityDeviceList list = open(ActivityDeviceList.class, nextScreen());
        for (int i = 0; i < 50 && list.dialog != null && list.dialog.isAdded(); i++) {
            runFor(0.1);
        }
        return list;
    }

    /** Taps the cog of the camera of this name in the list; returns its settings. */
    private ActivitySettingsNew openSettings(ActivityDeviceList list, String name) throws InterruptedException {
        rows(list.deviceList, R.id.state);
        for (int i = 0; i < list.deviceList.getChildCount(); i++) {
            View row = list.deviceList.getChildAt(i);
            TextView text = row.findViewById(R.id.state);
            if (text != null && name.contentEquals(text.getText())) {
                row.findViewById(R.id.imageView1).performClick();
            }
        }
        return open(ActivitySettingsNew.class, nextScreen());
    }

    private ActivitySettingsNew openSettings(String name) throws InterruptedException {
        return openSettings(cameraList(), name);
    }

    /** The settings row whose title reads this text. */
    private static View row(ListView list, String title) {
        texts(list, R.id.textView1);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.textView1);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + title);
    }

    /** The texts the list's rows show under the given view id, laid out on a tall screen. */
    private static List<String> texts(ListView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static ListView rowsOf(Activity screen) {
        return screen.findViewById(R.id.optionsList);
    }

    @Test
    public void aChangedSettingIsSentToTheCameraAndReadBack() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "LIVE");
        backend.setSetting(kitchen, "AudioEnabled", true);
        ActivityDeviceList list = cameraList();
        ActivitySettingsNew settings = openSettings(list, "Kitchen");
        Switch sound = row(rowsOf(settings), app.getString(R.string.sound_on)).findViewById(R.id.switch1);
        assertTrue(sound.isChecked());

        press(sound);
        for (int i = 0; i < 50 && backend.settings(kitchen).get("AudioEnabled").getAsBoolean(); i++) {
            runFor(0.1);
        }
        assertFalse(backend.settings(kitchen).get("AudioEnabled").getAsBoolean());
        settings.finish();
        settings = openSettings(list, "Kitchen");
        assertFalse(((Switch) row(rowsOf(settings), app.getString(R.string.sound_on)).findViewById(R.id.switch1)).isChecked());
    }

    @Test
    public void sensitivitySevenIsSentToTheCamera() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "LIVE");
        backend.setSetting(kitchen, "MotionSensitivity", 5);
        ActivitySettingsNew settings = openSettings("Kitchen");
        row(rowsOf(settings), app.getString(R.string.sensitivity_threshold)).performClick();
        ActivitySetThreshold threshold = open(ActivitySetThreshold.class, nextScreen());

        threshold.seekBar.setProgress(65);
        shadowOf(threshold.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(threshold.seekBar);
        assertEquals("7", threshold.valueText.getText().toString());
        for (int i = 0; i < 50 && backend.settings(kitchen).get("MotionSensitivity").getAsInt() != 7; i++) {
            runFor(0.1);
        }
        assertEquals(7, backend.settings(kitchen).get("MotionSensitivity").getAsInt());
    }

    /** A surface whose holder gives a canvas to draw on, as a shown SurfaceView's does. */
    @Implements(android.view.SurfaceView.class)
    public static class DrawableSurface extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public android.graphics.Canvas lockCanvas() {
                return new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(600, 360, android.graphics.Bitmap.Config.ARGB_8888));
            }
        };

        @Implementation
        @Override
        protected android.view.SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    @Test
    @Config(shadows = DrawableSurface.class)
    public void aZoneDrawnOnTheStillIsSentAsTheMotionGrid() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "LIVE");
        backend.setSetting(kitchen, "motionGridBack", "[]");
        ActivitySettingsNew settings = openSettings("Kitchen");
        row(rowsOf(settings), app.getString(R.string.detection_zones)).performClick();
        ActivitySetDetectionZones zones = open(ActivitySetDetectionZones.class, nextScreen());
        runFor(1);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((DrawableSurface) org.robolectric.shadow.api.Shadow.extract(zones.maskingSurface)).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 600, 360);
        try {
            // a finger drawn over the top left cell (60 x 60 of the 600 x 360 still)
            long now = android.os.SystemClock.uptimeMillis();
            zones.maskingSurface.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 30, 30, 0));
            for (int i = 0; i < 50 && !zones.maskingSurface.motionGrid[0][0]; i++) {
                Thread.sleep(20);
            }
            zones.maskingSurface.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 30, 30, 0));
            zones.onBackPressed();
        } finally {
            for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceDestroyed(holder);
            }
        }
        for (int i = 0; i < 50 && backend.settings(kitchen).get("motionGridBack").getAsString().equals("[]"); i++) {
            runFor(0.1);
        }
        assertEquals("[1]", backend.settings(kitchen).get("motionGridBack").getAsString());
    }

    @Test
    public void aScheduleEntryAddedOnMondayIsCopiedToTuesdayAndListed() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "LIVE");
        ActivitySettingsNew settings = openSettings("Kitchen");
        row(rowsOf(settings), app.getString(R.string.camera_schedule_upper)).performClick();
        Intent week = nextScreen();
        ActivityController<DaySchedulingActivity> days = opened(Robolectric.buildActivity(DaySchedulingActivity.class, week).setup());
        days.get().listView.performItemClick(null, 0, 0);
        TimeSchedulingActivity monday = open(TimeSchedulingActivity.class, nextScreen());

        // the footer adds an entry: start, at 08:30
        press(monday.footerView);
        shadowOf(Looper.getMainLooper()).idle();
        ActionSettingsDialog action = (ActionSettingsDialog) monday.getFragmentManager().findFragmentByTag("settings");
        press(action.startRadio);
        press(action.okHolder);
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) monday.getFragmentManager().findFragmentByTag("timePicker")).getDialog();
        time.updateTime(8, 30);
        press(time.getButton(DialogInterface.BUTTON_POSITIVE));
        for (int i = 0; i < 50 && backend.schedules(kitchen).isEmpty(); i++) {
            runFor(0.1);
        }

        // copied to Tuesday
        press(monday.findViewById(R.id.applyToAllButton));
        Intent other = nextScreen();
        DaySelectorActivity selector = open(DaySelectorActivity.class, other);
        selector.listView.performItemClick(null, 1, 1);
        press(selector.findViewById(R.id.applyButton));
        shadowOf(monday).receiveResult(other, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        for (int i = 0; i < 50 && backend.schedules(kitchen).size() < 2; i++) {
            runFor(0.1);
        }
        assertEquals(Arrays.asList("r 0 08:30:00", "r 1 08:30:00"), backend.schedules(kitchen));

        runFor(1); // the time screen keeps the week the server answers, which the week screen reads back
        monday.finish();
        days.pause().resume();
        assertEquals(Arrays.asList("08:30:00", "08:30:00", "", "", "", "", ""), texts(days.get().listView, R.id.timeText));
    }

    @Test
    public void anAlertRuleMadeFromTheLabelFilterIsSavedAndListed() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "STANDBY");
        backend.makeIpCamera(kitchen);
        backend.enableCloudRecording(kitchen);
        backend.addAlert(kitchen, "person", 60);
        backend.addAlert(kitchen, "vehicle", 120);
        ActivityCoverFlowStream live = openCamera("owner@example.com", "Kitchen");
        runFor(4);

        pickLabel(live, "person");
        press(live.createAlertText);
        Intent rules = nextScreen();
        assertEquals(Arrays.asList("britetorLabel=person"), backend.rules(kitchen));
        AlertRulesActivity screen = open(AlertRulesActivity.class, rules);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("person"), texts(screen.findViewById(R.id.listView), R.id.ruleText));
    }
}
