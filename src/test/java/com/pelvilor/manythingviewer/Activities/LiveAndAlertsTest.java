package com.pelvilor.manythingviewer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The live view of a camera, its alert list, an alert's event screen and the camera's tags. */
public class LiveAndAlertsTest extends ScreenTest {

    @Test
    public void theLiveViewPlaysTheCamerasStreamFromItsServer() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "LIVE");
        backend.makeIpCamera(kitchen);
        ActivityCoverFlowStream live = openCamera("owner@example.com", "Kitchen");
        for (int i = 0; i < 40 && !backend.served(kitchen).toString().contains(".ts"); i++) {
            runFor(0.5);
        }
        assertTrue(backend.served(kitchen).get(0).endsWith("/playlist.m3u8"));
        assertTrue(backend.served(kitchen).toString().contains(".ts"));
    }

    @Test
    public void theAlertListShowsTheCamerasAlertsAndALabelNarrowsIt() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "STANDBY");
        backend.makeIpCamera(kitchen);
        backend.enableCloudRecording(kitchen);
        backend.addAlert(kitchen, "person", 60);
        backend.addAlert(kitchen, "vehicle", 120);
        backend.addAlert(kitchen, "person", 180);
        ActivityCoverFlowStream live = openCamera("owner@example.com", "Kitchen");
        runFor(4);
        assertEquals(3, rows(live.eventsRecycler, R.id.durationText).size());

        pickLabel(live, "person");
        press(live.britetorIcon);
        runFor(3);
        assertEquals(2, rows(live.eventsRecycler, R.id.durationText).size());
    }

    private String kitchen;

    /** The owner's Kitchen camera records to the cloud and keeps a day of alerts: one of each age (seconds); their ids. */
    private long[] kitchenWithAlerts(long... ages) throws InterruptedException {
        register("owner@example.com", "password1");
        backend.setAlertHistory("owner@example.com", 24 * 3600);
        kitchen = backend.addCamera("owner@example.com", "Kitchen", "STANDBY");
        backend.enableCloudRecording(kitchen);
        long[] ids = new long[ages.length];
        for (int i = 0; i < ages.length; i++) {
            ids[i] = backend.addAlert(kitchen, "person", ages[i]);
        }
        return ids;
    }

    @Test
    public void anAlertsVideoIsServedToTheEventScreenThroughTheLocalProxy() throws Exception {
        long alert = kitchenWithAlerts(60)[0];
        ActivityEventFlow flow = openNewestAlert("Kitchen");

        press(flow.playButton);
        for (int i = 0; i < 40 && !backend.served(kitchen).toString().contains(".ts"); i++) {
            runFor(0.5);
        }
        assertEquals("/alerturl.m3u8?id=" + alert, backend.served(kitchen).get(0));
        assertTrue(backend.served(kitchen).get(1).startsWith("/alertseg/" + kitchen + "/" + alert + "-"));
    }

    @Test
    public void anAlertsVideoDownloadsToThePhone() throws Exception {
        long alert = kitchenWithAlerts(60)[0];
        ActivityEventFlow flow = openNewestAlert("Kitchen");
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        flow.downloadVideo(null);
        java.io.File saved = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM),
                "Camera/" + ActivityEventFlow.selectedCamera.cameraId + ".mp4");
        for (int i = 0; i < 50 && saved.length() == 0; i++) {
            runFor(0.1);
        }
        assertEquals(new java.io.File("stubs/backend/alert.mp4").length(), saved.length()); // the alert's video, in the gallery
        assertTrue(backend.served(kitchen).contains("/alertvideo/" + kitchen + "/" + alert + ".mp4"));
    }

    /** Drags a finger across the event screen's picture, beside its play button, from x to x + dx, until the slide to the next alert has ended. */
    private static void swipe(ActivityEventFlow flow, int x, int dx) throws InterruptedException {
        long now = android.os.SystemClock.uptimeMillis();
        flow.contentLayout.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, 100, 0));
        flow.contentLayout.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, x + dx, 100, 0));
        flow.contentLayout.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, x + dx, 100, 0));
        for (int i = 0; i < 50 && flow.isAnimating; i++) {
            runFor(0.1);
        }
    }

    @Test
    public void aRightwardSwipeOnTheEventScreenShowsTheOlderAlert() throws Exception {
        long[] alerts = kitchenWithAlerts(180, 120, 60);
        ActivityEventFlow flow = openNewestAlert("Kitchen");
        assertEquals(alerts[2], ActivityEventFlow.selectedCamera.duration);

        swipe(flow, 100, 200);
        assertEquals(alerts[1], ActivityEventFlow.selectedCamera.duration);
        // the screen keeps its controls over the picture through a second slide, and slides back
        swipe(flow, 100, 200);
        assertEquals(alerts[0], ActivityEventFlow.selectedCamera.duration);
        swipe(flow, 300, -200);
        assertEquals(alerts[1], ActivityEventFlow.selectedCamera.duration);
    }

    @Test
    public void tappingTheAlertsPictureOpensItsHdStill() throws Exception {
        kitchenWithAlerts(60);
        appLaunched();
        ActivityEventFlow flow = openNewestAlert("Kitchen");
        press(flow.thumbnailHolder.imageView);
        Intent viewer = nextScreen();
        assertEquals(ActivityImageViewer.class.getName(), viewer.getComponent().getClassName());
        assertTrue(new java.io.File(viewer.getStringExtra("ImagePathKey")).length() > 0);
    }

    @Test
    public void deletingAnAlertOnTheEventScreenRemovesItFromTheServer() throws Exception {
        long older = kitchenWithAlerts(120, 60)[0];
        backend.allow(kitchen, "a");
        ActivityEventFlow flow = openNewestAlert("Kitchen");

        assertEquals(View.VISIBLE, flow.deleteFrame.getVisibility());
        press(flow.deleteFrame);
        pressInDialog(flow, R.id.right); // Delete
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && backend.alertIds(kitchen).size() > 1; i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList(older), backend.alertIds(kitchen));
        assertTrue(flow.isFinishing());
    }

    @Test
    public void aTagAddedOnTheTagsScreenIsStored() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "STANDBY", "inside");
        backend.allow(kitchen, "a");
        ActivityCoverFlowStream live = openCamera("owner@example.com", "Kitchen");
        touch(live.headerBar.rightButtonHolder);
        Intent tags = nextScreen();
        assertEquals(ActivityCameraTags.class.getName(), tags.getComponent().getClassName());
        ActivityCameraTags screen = opened(Robolectric.buildActivity(ActivityCameraTags.class, tags).setup()).get();

        touch(screen.findViewById(R.id.rightButtonHolder)); // +
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.EditText) screen.dialog.contentView.findViewById(R.id.edit_name)).setText("garden");
        pressInDialog(screen, R.id.left); // OK
        for (int i = 0; i < 50 && backend.tags(kitchen).size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList("inside", "garden"), backend.tags(kitchen));
    }

    @Test
    public void aNameTypedInTheHeaderRenamesTheCamera() throws Exception {
        register("owner@example.com", "password1");
        backend.addCamera("owner@example.com", "Kitchen", "STANDBY");
        ActivityCoverFlowStream live = openCamera("owner@example.com", "Kitchen");
        assertShown(live.headerBar.centerText);
        assertEquals("Kitchen", live.headerBar.centerText.getText().toString());
        assertFalse(live.britetorIcon.isShown()); // a camera without analytics has no label filter
        touch(live.headerBar.rightButtonHolder2); // the pen
        assertTrue(live.headerBar.centerText.isEnabled());
        live.headerBar.centerText.setText("Porch");
        live.headerBar.centerText.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        for (int i = 0; i < 50 && !backend.cameraNames("owner@example.com").contains("Porch"); i++) {
            runFor(0.1);
        }
        appLaunched();
        assertEquals(Arrays.asList("Porch"), rows(openCameraList("owner@example.com").deviceList, R.id.state));
    }

    @Test
    public void thePtzPanelOfACameraThatAllowsItMovesTheCamera() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "LIVE");
        backend.enableCloudRecording(kitchen);
        backend.setSetting(kitchen, "PTZEnabled", true);
        ActivityCoverFlowStream live = openCamera("owner@example.com", "Kitchen");
        for (int i = 0; i < 30 && live.ptzIcon.getVisibility() != View.VISIBLE; i++) {
            runFor(0.5); // until the camera's settings arrive
        }
        assertEquals(View.VISIBLE, live.ptzIcon.getVisibility());

        press(live.ptzIcon);
        assertEquals(View.VISIBLE, live.ptzContainer.getVisibility());
        press(live.findViewById(R.id.ptzleft));
        for (int i = 0; i < 50 && !backend.tasks(kitchen).contains("ptz_left"); i++) {
            runFor(0.1);
        }
        assertTrue(backend.tasks(kitchen).contains("ptz_left"));
    }

    @Test
    public void pushToTalkUploadsTheOwnersVoiceToTheCamera() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "LIVE");
        backend.enableCloudRecording(kitchen);
        backend.setSetting(kitchen, "TalkbackEnabled", true);
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // the microphone gives its samples in real time (44.1 kHz, 16 bit)
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        ActivityCoverFlowStream live = openCamera("owner@example.com", "Kitchen");
        for (int i = 0; i < 30 && live.micIcon.getVisibility() != View.VISIBLE; i++) {
            runFor(0.5);
        }
        assertEquals(View.VISIBLE, live.micIcon.getVisibility());

        press(live.micIcon);
        assertEquals(View.VISIBLE, live.talkBackLayout.getVisibility());
        long now = android.os.SystemClock.uptimeMillis();
        live.micButton.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(1000);
        live.micButton.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 1000, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        for (int i = 0; i < 50 && backend.talkbacks(kitchen).isEmpty(); i++) {
            runFor(0.1);
        }
        assertEquals(1, backend.talkbacks(kitchen).size());
        assertTrue(backend.talkbacks(kitchen).get(0) > 44100); // about a second of voice
    }

    @Test
    public void aNewAlertReachesTheOpenAlertListThroughTheCommandChannel() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "STANDBY");
        backend.enableCloudRecording(kitchen);
        backend.addAlert(kitchen, "person", 120);
        ActivityCoverFlowStream live = openCamera("owner@example.com", "Kitchen");
        runFor(4);
        assertEquals(1, rows(live.eventsRecycler, R.id.durationText).size());

        backend.addAlert(kitchen, "person", 5);
        for (int i = 0; i < 30 && rows(live.eventsRecycler, R.id.durationText).size() < 2; i++) {
            runFor(0.5);
        }
        assertEquals(2, rows(live.eventsRecycler, R.id.durationText).size());
    }

    /** The number of alerts the live view's alert list holds. */
    private static int listed(ActivityCoverFlowStream live) {
        return live.eventsRecycler.getAdapter() == null ? 0 : live.eventsRecycler.getAdapter().getItemCount();
    }

    @Test
    public void scrollingToTheEndOfTheAlertListLoadsTheNextPage() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "STANDBY");
        backend.enableCloudRecording(kitchen);
        for (int i = 1; i <= 70; i++) {
            backend.addAlert(kitchen, "person", i * 60);
        }
        ActivityCoverFlowStream live = openCamera("owner@example.com", "Kitchen");
        for (int i = 0; i < 30 && listed(live) < 60; i++) {
            runFor(0.5);
        }
        assertEquals(60, listed(live)); // the first page

        live.eventsRecycler.scrollToPosition(59);
        for (int i = 0; i < 30 && listed(live) < 70; i++) {
            rows(live.eventsRecycler, R.id.durationText); // the list laid out where it was scrolled to
            runFor(0.5);
        }
        assertEquals(70, listed(live));
    }

    @Test
    public void aDayPickedInTheCalendarAndATimeRangeNarrowTheAlertList() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "STANDBY");
        backend.enableCloudRecording(kitchen);
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, -2);
        day.set(java.util.Calendar.HOUR_OF_DAY, 8);
        long eightOClock = System.currentTimeMillis() / 1000 - day.getTimeInMillis() / 1000;
        backend.addAlert(kitchen, "person", eightOClock); // two days ago at 08:00 and at 20:00, and now
        backend.addAlert(kitchen, "person", eightOClock - 12 * 3600);
        backend.addAlert(kitchen, "person", 60);
        ActivityCoverFlowStream live = openCamera("owner@example.com", "Kitchen");
        for (int i = 0; i < 30 && listed(live) < 3; i++) {
            runFor(0.5);
        }

        press(live.calendarIcon);
        if (day.get(java.util.Calendar.MONTH) != java.util.Calendar.getInstance().get(java.util.Calendar.MONTH)) {
            live.calendarView.goToPrevious();
        }
        android.view.ViewGroup grid = (android.view.ViewGroup) live.calendarView.getChildAt(1);
        TextView dayCell = null;
        for (int r = 1; r < grid.getChildCount(); r++) {
            android.view.ViewGroup week = (android.view.ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < week.getChildCount(); c++) {
                TextView cell = (TextView) week.getChildAt(c);
                if (cell.getText().toString().equals(Integer.toString(day.get(java.util.Calendar.DAY_OF_MONTH)))) {
                    dayCell = cell;
                }
            }
        }
        assertTrue(dayCell.isEnabled()); // a day with alerts
        dayCell.performClick();
        for (int i = 0; i < 30 && listed(live) != 2; i++) {
            runFor(0.5);
        }
        assertEquals(2, listed(live));

        press(live.startTimeButton);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateTime(12, 0);
        press(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        for (int i = 0; i < 30 && listed(live) != 1; i++) {
            runFor(0.5);
        }
        assertEquals(1, listed(live)); // from 12:00 on that day
    }

    @Test
    public void theAlertSoundSwitchTurnsTheCamerasAlertSoundOff() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "LIVE");
        backend.enableCloudRecording(kitchen);
        backend.setSetting(kitchen, "TalkbackEnabled", true);
        backend.setSetting(kitchen, "PlaySoundOnAlert", true); // the camera plays the owner's message on an alert
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ActivityCoverFlowStream live = openCamera("owner@example.com", "Kitchen");
        for (int i = 0; i < 30 && !(live.micIcon.getVisibility() == View.VISIBLE && live.repeatSwitch.isChecked()); i++) {
            runFor(0.5);
        }
        press(live.micIcon);
        assertEquals(View.VISIBLE, live.repeatSwitch.getVisibility());
        assertTrue(live.repeatSwitch.isChecked()); // as the camera has it
        // the screen's own settings fetches (on opening, and the live thread's first reload) have ended: one still running
        // when the switch is turned off writes the camera's settings back over the change before it is sent
        for (int i = 0; i < 30 && live.liveThread.lastCheckTime == 0; i++) {
            runFor(0.1);
        }
        backgroundTasksEnded();

        press(live.repeatSwitch);
        for (int i = 0; i < 50 && backend.settings(kitchen).get("PlaySoundOnAlert").getAsBoolean(); i++) {
            runFor(0.1);
        }
        assertFalse(backend.settings(kitchen).get("PlaySoundOnAlert").getAsBoolean());
    }

    @Test
    public void aCameraInStillsModeShowsItsLastStill() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "LIVE");
        backend.setStillMode(kitchen, "stills");
        ActivityCoverFlowStream live = openCamera("owner@example.com", "Kitchen");
        for (int i = 0; i < 40 && backend.served(kitchen).isEmpty(); i++) {
            runFor(0.5);
        }
        assertTrue(backend.served(kitchen).get(0).startsWith("/getstill/" + kitchen + "/")); // the camera's still
        assertFalse(backend.served(kitchen).toString().contains(".m3u8")); // and no video stream
        assertEquals(app.getString(R.string.live_stills), live.statusText.getText().toString());
    }

    @Test
    public void aPhoneThatCannotPlayTheCamerasVideoQualityIsWarned() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "LIVE");
        backend.setSetting(kitchen, "LiveVideoQuality", true);
        backend.setSetting(kitchen, "VideoQuality", 3); // full HD, which no codec of this phone plays
        ActivityCoverFlowStream live = openCamera("owner@example.com", "Kitchen");
        for (int i = 0; i < 40 && live.playbackWarning.getVisibility() != View.VISIBLE; i++) {
            runFor(0.5);
        }
        assertEquals(View.VISIBLE, live.playbackWarning.getVisibility());
        assertEquals(app.getString(R.string.cannot_play_video), live.statusText.getText().toString());
    }

    @Test
    public void aCameraWithAnOlderAppAsksForAnUpdate() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "STANDBY");
        backend.setAppVersion(kitchen, "5.0");
        ActivityCoverFlowStream live = openCamera("owner@example.com", "Kitchen");
        for (int i = 0; i < 40 && live.dialog == null; i++) {
            runFor(0.5);
        }
        assertEquals(app.getString(R.string.update_app_best_functionality), live.dialog.getArguments().getString("content"));
    }
}
