package com.pelvilor.manythingviewer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.core2.PushMessagingService;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

/** Alerts as push notifications (the token's registration, the notification and its tap, the alert link) and the metadata events. */
public class PushTest extends ScreenTest {

    /** Launches the app with the intent and follows it through the camera list; returns the screen the list hands on to. */
    private Intent launchThroughTheCameraList(Intent launch) throws InterruptedException {
        Robolectric.buildActivity(ActivityMainActivity.class, launch).setup();
        Intent cameras = nextScreen();
        assertEquals(ActivityDeviceList.class.getName(), cameras.getComponent().getClassName());
        Robolectric.buildActivity(ActivityDeviceList.class, cameras).setup();
        return nextScreen();
    }

    @Test
    public void aLogInRegistersThePhonesTokenWithThePushServer() throws Exception {
        register("owner@example.com", "password1");
        Map<String, String> tokens = backend.pushTokens("owner@example.com");
        for (int i = 0; i < 50 && tokens.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            tokens = backend.pushTokens("owner@example.com");
        }
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), tokens.values().iterator().next());
    }

    @Test
    public void theCameraListSendsItsViewerOpenedEventToTheLogger() throws Exception {
        register("owner@example.com", "password1");
        backend.addCamera("owner@example.com", "Porch", "LIVE");
        logIn("owner@example.com", "password1");
        // the phone has room for its queued events
        ShadowStatFs.registerStats(app.getDir("pelvilorMeta", Context.MODE_PRIVATE), 100000, 100000, 100000);
        PelvilorUtils.hasFreeStorage(true);
        Robolectric.buildActivity(ActivityDeviceList.class, nextScreen()).setup();
        String phone = PelvilorUtils.getPhoneUid();
        for (int i = 0; i < 50 && backend.events(phone).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(backend.events(phone).stream().anyMatch(event -> event.toString().contains("viewer_opened")));
    }

    @Test
    public void anAlertMessageShowsANotificationWhoseTapOpensItsCamera() throws Exception {
        register("owner@example.com", "password1");
        String porch = backend.addCamera("owner@example.com", "Porch", "LIVE");
        logIn("owner@example.com", "password1");
        nextScreen();

        Robolectric.buildService(PushMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("app").addData("message", "Motion at Porch").addData("uidd", porch).build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Motion at Porch", shadowOf(shown).getContentText().toString());

        Intent stream = launchThroughTheCameraList(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(ActivityCoverFlowStream.class.getName(), stream.getComponent().getClassName());
        assertEquals(porch, BaseActivity.selectedDevice.deviceId);
    }

    @Test
    public void anAlertLinkOpensTheCameraOfTheAlert() throws Exception {
        register("owner@example.com", "password1");
        backend.addCamera("owner@example.com", "Porch", "LIVE");
        String garage = backend.addCamera("owner@example.com", "Garage", "LIVE");
        logIn("owner@example.com", "password1");
        nextScreen();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://camera-portal.example/alert/" + garage))
                .setClass(app, ActivityMainActivity.class);
        assertEquals(ActivityCoverFlowStream.class.getName(), launchThroughTheCameraList(link).getComponent().getClassName());
        assertEquals(garage, BaseActivity.selectedDevice.deviceId);
    }
}
