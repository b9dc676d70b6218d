package com.pelvilor.manythingviewer.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core2.AccountManager;
import app.ui.handlers.DeviceListLauncher;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The viewer after log in: the menu's viewer button, the users and groups, and the camera list. */
public class CameraListTest extends ScreenTest {

    /** Logs in; an account with cameras goes on to the viewer: its users and groups, or straight to its cameras. */
    private Intent openViewer(String email) throws InterruptedException {
        logIn(email, "password1");
        return nextScreen();
    }

    /** Opens the camera list and waits until its refresh from the server has filled it. */
    private ActivityDeviceList cameraList(Intent intent) throws InterruptedException {
        ActivityDeviceList list = Robolectric.buildActivity(ActivityDeviceList.class, intent).setup().get();
        // the refresh ends with each camera's status read from its server, and the list shown again
        for (int i = 0; i < 50 && refreshing(list); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The loading dialog shows, the list has no camera yet, or a camera has no status yet. */
    private static boolean refreshing(ActivityDeviceList list) {
        synchronized (AccountManager.instance.visibleCameras) { // the refresh rebuilds the list under this lock
            return list.dialog != null && list.dialog.isAdded() || AccountManager.instance.visibleCameras.isEmpty()
                    || AccountManager.instance.visibleCameras.stream().anyMatch(camera -> camera.statusCode == 0);
        }
    }

    /** The camera row that shows this name. */
    private static View row(RecyclerView view, String name) {
        rows(view, R.id.state);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView text = view.getChildAt(i).findViewById(R.id.state);
            if (text != null && name.contentEquals(text.getText())) {
                return view.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theUserListShowsUsersAndGroupsAndOpensAGroupsCameras() throws Exception {
        register("friend@example.com", "password1");
        register("owner@example.com", "password1");
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "LIVE");
        backend.addCamera("owner@example.com", "Attic", "STANDBY");
        backend.addCamera("friend@example.com", "Porch", "LIVE");
        backend.share("friend@example.com", "owner@example.com");
        backend.addGroup("owner@example.com", "Downstairs", kitchen);

        Intent users = openViewer("owner@example.com");
        assertEquals(ActivitySelectUser.class.getName(), users.getComponent().getClassName());
        ActivitySelectUser screen = Robolectric.buildActivity(ActivitySelectUser.class, users).setup().get();
        assertEquals(Arrays.asList(app.getString(R.string.all_cameras), "Downstairs", "owner@example.com", "friend@example.com"),
                rows((RecyclerView) screen.findViewById(R.id.subscribersRecyclerView), R.id.userNameTextView));

        new DeviceListLauncher(screen, 2).run();
        ActivityDeviceList group = cameraList(nextScreen());
        assertEquals("Downstairs", group.header.centerText.getText().toString());
        assertEquals(Arrays.asList("Kitchen"), rows(group.deviceList, R.id.state));
    }

    @Test
    public void theCameraListShowsTheCamerasWithTheirStatusAndHidesTheOfflineOnes() throws Exception {
        register("owner@example.com", "password1");
        backend.addCamera("owner@example.com", "Kitchen", "LIVE");
        backend.addCamera("owner@example.com", "Shed", "OFFLINE");
        ActivityDeviceList list = cameraList(openViewer("owner@example.com"));
        List<String> names = rows(list.deviceList, R.id.state);
        List<String> states = rows(list.deviceList, R.id.phonename);
        assertEquals(app.getString(R.string.online), states.get(names.indexOf("Kitchen")));
        assertEquals(app.getString(R.string.offline), states.get(names.indexOf("Shed")));

        list.showDevices(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Kitchen"), rows(list.deviceList, R.id.state));
    }

    @Test
    public void aSearchNarrowsTheListByNameOrTag() throws Exception {
        register("owner@example.com", "password1");
        backend.addCamera("owner@example.com", "Kitchen", "LIVE");
        backend.addCamera("owner@example.com", "Shed", "LIVE", "garden");
        ActivityDeviceList list = cameraList(openViewer("owner@example.com"));

        list.searchView.setQuery("gard", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Shed"), rows(list.deviceList, R.id.state));
    }

    @Test
    public void deletingAnOfflineCameraRemovesItFromTheServer() throws Exception {
        register("owner@example.com", "password1");
        backend.addCamera("owner@example.com", "Kitchen", "LIVE");
        backend.addCamera("owner@example.com", "Shed", "OFFLINE");
        ActivityDeviceList list = cameraList(openViewer("owner@example.com"));

        // A long press puts the cells in edit mode; the shed's remove button asks hide or delete, then are you sure.
        row(list.deviceList, "Shed").findViewById(R.id.container).performLongClick();
        row(list.deviceList, "Shed").findViewById(R.id.removeButton).performClick();
        pressInDialog(list, R.id.right); // delete
        pressInDialog(list, R.id.right); // sure
        for (int i = 0; i < 50 && backend.cameraNames("owner@example.com").contains("Shed"); i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList("Kitchen"), new ArrayList<>(backend.cameraNames("owner@example.com")));
    }
}
