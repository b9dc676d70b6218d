package com.pelvilor.manythingviewer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.R;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The live view of a camera, its alert list, an alert's event screen and the camera's tags. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveAndAlertsTest extends ScreenTest {

    /** Logs in, opens the camera list and taps the camera of this name; returns the live view. */
    private ActivityCoverFlowStream openCamera(String email, String name) throws InterruptedException {
        logIn(email, "password1");
        Robolectric.buildActivity(ActivitySelectFunction.class, nextScreen()).setup().get().launchDeviceList(null);
        ActivityDeviceList list = Robolectric.buildActivity(ActivityDeviceList.class, nextScreen()).setup().get();
        for (int i = 0; i < 50 && list.dialog != null && list.dialog.isAdded(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView view = list.deviceList;
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView text = view.getChildAt(i).findViewById(R.id.state);
            if (text != null && name.contentEquals(text.getText())) {
                view.getChildAt(i).findViewById(R.id.container).performClick();
            }
        }
        Intent live = nextScreen();
        assertEquals(ActivityCoverFlowStream.class.getName(), live.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityCoverFlowStream.class, live).setup().get();
    }

    private static void save(android.app.Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/live/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the main looper for the given seconds, giving the screen's threads time between steps. */
    private static void runFor(double seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The texts of the rows a recycler view shows under the given view id. */
    private static List<String> rows(RecyclerView view, int id) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView text = view.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void theLiveViewPlaysTheCamerasStreamFromItsServer() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "LIVE");
        backend.makeIpCamera(kitchen);
        config.AppConfig.streamScheme = "http://";
        ActivityCoverFlowStream live = openCamera("owner@example.com", "Kitchen");
        for (int i = 0; i < 40 && !backend.served(kitchen).toString().contains(".ts"); i++) {
            runFor(0.5);
        }
        save(live, "live");
        System.out.println("SERVED " + backend.served(kitchen) + " STATUS " + live.statusText.getText());
        assertTrue(backend.served(kitchen).get(0).endsWith("/playlist.m3u8"));
        assertTrue(backend.served(kitchen).toString().contains(".ts"));
    }

    @Test
    public void theAlertListShowsTheCamerasAlertsAndALabelNarrowsIt() throws Exception {
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "STANDBY");
        backend.makeIpCamera(kitchen);
        backend.addAlert(kitchen, "person", 60);
        backend.addAlert(kitchen, "vehicle", 120);
        backend.addAlert(kitchen, "person", 180);
        ActivityCoverFlowStream live = openCamera("owner@example.com", "Kitchen");
        runFor(4);
        save(live, "alerts");
        System.out.println("ROWS " + rows(live.eventsRecycler, R.id.durationText) + " labels " + live.labelItems.size());
        assertEquals(3, rows(live.eventsRecycler, R.id.durationText).size());

        live.britetorIcon.performClick();
        for (int i = 0; i < live.labelList.getAdapter().getCount(); i++) {
            if ("person".equals(((britetor.BritetorItem) live.labelList.getAdapter().getItem(i)).value)) {
                live.labelList.performItemClick(null, i, i);
            }
        }
        live.britetorIcon.performClick();
        runFor(3);
        save(live, "filtered");
        assertEquals(2, rows(live.eventsRecycler, R.id.durationText).size());
    }
}
