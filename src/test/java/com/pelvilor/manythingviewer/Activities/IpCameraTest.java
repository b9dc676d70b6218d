package com.pelvilor.manythingviewer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity;
import com.pelvilor.manythingviewer.R;

import iot.CloudAdapter;
import ipcam.IpCameraServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.jmdns.JmDNS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Adding IP cameras: the LAN scan finds the camera stand-in, which the backend knows as a supported model; its install and password change; an Axis camera's root password. */
public class IpCameraTest extends ScreenTest {
    private IpCameraServer camera;
    private String serial;
    private static int cameras;

    @Before
    public void aCameraOnTheWifi() throws Exception {
        // the phone is on a Wi-Fi network whose LAN is loopback, where the camera announces itself
        onLoopbackWifi();
        // each test's camera has its own serial, so its name never meets the one an earlier test's camera announced
        serial = "12345678" + (cameras++ % 10);
        camera = IpCameraServer.start("DS-2CD2042WD-I", "DS-2CD2042WD-I20200101AAWR" + serial, "Cam12345");
    }

    @After
    public void cameraOff() {
        camera.stop();
        System.clearProperty("dnssd.bindAddress");
    }

    /** Registers, goes Advanced, Non cloud adapter install, Install IP cameras and scans the network until a row shows. */
    private ActivityIPCameraDiscovery scan() throws Exception {
        ActivityIPCameraDiscovery discovery = nonCloudInstall("ipcam@example.com", R.string.install_ip_cameras);
        press(discovery.findViewById(R.id.scanNetworkButton));
        for (int i = 0; i < 40 && discovery.deviceList.getAdapter().getCount() == 0; i++) {
            runFor(0.5);
        }
        return discovery;
    }

    /** The texts a row of the discovery list shows. */
    private static List<String> row(ActivityIPCameraDiscovery discovery, int index) {
        View row = discovery.deviceList.getAdapter().getView(index, null, discovery.deviceList);
        return Arrays.asList(text(row, R.id.manufacturer), text(row, R.id.model), text(row, R.id.serialNumber), text(row, R.id.tapToInstall));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types a user and password into the credential prompt and taps its OK side. */
    private static void logInToCamera(ActivityIPCameraDiscovery discovery, String password) throws InterruptedException {
        View prompt = dialog(discovery, 21).contentView;
        ((EditText) prompt.findViewById(R.id.userEditText)).setText("admin");
        ((EditText) prompt.findViewById(R.id.passwordEditText)).setText(password);
        press(prompt.findViewById(R.id.right));
    }

    @Test
    public void theCameraRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
        ActivityIPCameraDiscovery discovery = scan();
        discovery.deviceList.performItemClick(null, 0, 0);
        logInToCamera(discovery, "wrong");
        app.core2.InfoDialogFragment refused = dialog(discovery, 10);
        assertEquals(app.getString(R.string.credentials_not_accepted), refused.getArguments().getString("title"));
        assertTrue(camera.upnpEnabled());
        press(refused.contentView.findViewById(R.id.holder)); // OK
        logInToCamera(discovery, "Cam12345");
        // past the credentials, the install goes on to turn the camera's UPnP off
        for (int i = 0; i < 50 && camera.upnpEnabled(); i++) {
            runFor(0.2);
        }
        assertFalse(camera.upnpEnabled());
    }

    @Test
    public void anInstalledCameraIsRegisteredWithTheBackendAndShowsInTheCameraList() throws Exception {
        ActivityIPCameraDiscovery discovery = scan();
        discovery.deviceList.performItemClick(null, 0, 0);
        logInToCamera(discovery, "Cam12345");
        // the install runs its steps on the camera (its time, the on-camera app's upload, start and configuration) until its health check passes
        waitUntilInstalled(discovery, 60);
        assertEquals(app.getString(R.string.installed), row(discovery, 0).get(3));
        String name = "HIKVISION 78" + serial.charAt(8); // the short serial's last three digits
        assertEquals(Collections.singleton(name), backend.cameraNames("ipcam@example.com"));
        assertEquals(Arrays.asList(name), rows(openCameraList("ipcam@example.com").deviceList, R.id.state));
    }

    private void waitUntilInstalled(ActivityIPCameraDiscovery discovery, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 5 && !app.getString(R.string.installed).equals(row(discovery, 0).get(3)); i++) {
            runFor(0.2);
        }
    }

    @Test
    public void anInstallUpdatesACameraWithOldFirmwareToTheModelsCurrentOne() throws Exception {
        camera.runFirmware("V5.4.5");
        ActivityIPCameraDiscovery discovery = scan();
        discovery.deviceList.performItemClick(null, 0, 0);
        logInToCamera(discovery, "Cam12345");
        // the install uploads the model's current firmware the backend names, restarts the camera, waits for it (30 s after the
        // restart and 40 s once it answers, as the code waits for a camera) and goes on
        waitUntilInstalled(discovery, 150);
        assertEquals("V5.5.0", camera.firmware());
        assertEquals(app.getString(R.string.installed), row(discovery, 0).get(3));
    }

    @Test
    public void aPasswordChangeTakesOnTheInstalledCamera() throws Exception {
        register("ipcam@example.com", "password1");
        // the camera as its install left it: registered under its serial, the on-camera app running
        backend.registerCamera("ipcam@example.com", camera.serial, "HIKVISION 78" + serial.charAt(8));
        camera.runApp("Pelvilor", "1.0");
        logIn("ipcam@example.com", "password1");
        ActivitySelectFunction menu = opened(Robolectric.buildActivity(ActivitySelectFunction.class, nextScreen()).setup()).get();
        ActivityAccountMenu accountMenu = tap(menu.optionList, app.getString(R.string.account));
        ActivityAccount account = tap(accountMenu.optionList, app.getString(R.string.my_plan));
        press(account.findViewById(R.id.resetPasswordButton));
        ActivityResetPassword accountPassword = next();
        press(accountPassword.findViewById(R.id.resetCameraPasswordButton));
        // the scan lists the account's cameras found on the network; the user switches the camera on and goes next
        ActivityIPCameraChangePassword cameras = next();
        for (int i = 0; i < 40 && cameras.cameraListView.getAdapter().getCount() == 0; i++) {
            runFor(0.5);
        }
        cameras.cameraListView.getAdapter().getView(0, null, cameras.cameraListView).findViewById(R.id.toggle).performClick();
        touch(cameras.findViewById(R.id.rightButtonHolder)); // next
        ActivityResetPassword change = next();
        ((EditText) change.findViewById(R.id.currentPassword)).setText("Cam12345");
        ((EditText) change.findViewById(R.id.newPassword)).setText("Cam67890");
        ((EditText) change.findViewById(R.id.repeatNewPassword)).setText("Cam67890");
        press(change.findViewById(R.id.resetPasswordButton));
        // until the change has run its course: the on-camera app configured with the new password and its health checked
        app.camera3.CameraDevice changed = ActivityIPCameraChangePassword.selectedCameras.get(0);
        for (int i = 0; i < 300 && changed.attempts != 100; i++) {
            runFor(0.2);
        }
        assertEquals(app.getString(R.string.success), change.dialog.getArguments().getString("title"));
        assertEquals("Cam67890", camera.password());
    }

    @Test
    public void theScanListsTheCameraOnTheNetworkAsSupported() throws Exception {
        ActivityIPCameraDiscovery discovery = scan();
        assertEquals(1, discovery.deviceList.getAdapter().getCount());
        assertEquals(Arrays.asList("HIKVISION", "DS-2CD2042WD-I", app.getString(R.string.serial_no) + ": " + serial,
                app.getString(R.string.tap_to_install)), row(discovery, 0));
        assertTrue(discovery.deviceList.isShown());
    }

    /** The row of the wizard's camera list, as the screen lays it out, whose model shows this text, or null. */
    private static View row(RecyclerView list, String model) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.model).contains(model)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void aFactoryNewAxisCameraTakesTheRootPasswordTheUserGivesAndTellsItsModel() throws Exception {
        IpCameraServer axis = IpCameraServer.startAxis("M1065-L", "ACCC8E012345");
        JmDNS adapter = CloudAdapter.announce("CA-4321");
        try {
            // a camera of the account (installed on its own before) reset to its factory state: the wizard lists only cameras
            // the account or an adapter knows
            register("axis@example.com", "password1");
            backend.registerCamera("axis@example.com", "ACCC8E012345", "AXIS M1065-L");
            openCameraList("axis@example.com");
            // the cloud-adapter wizard takes the adapter's cloud ID, then scans the cameras on its network
            CAInstallationActivity wizard = adapterWizard("CA-4321");
            press(wizard.findViewById(R.id.onvifViaIpButton));
            View row = null;
            for (int i = 0; i < 100 && row == null; i++) {
                runFor(0.2);
                RecyclerView list = wizard.findViewById(R.id.cameraList);
                row = list == null ? null : row(list, "M1065-L");
            }
            press(row.findViewById(R.id.toggle));
            // the camera has no root password yet: the user is asked to create one
            View prompt = dialog(wizard, 20).contentView;
            ((EditText) prompt.findViewById(R.id.passwordEditText)).setText("Axis-1234");
            press(prompt.findViewById(R.id.right));
            // the camera takes it, and with it the probe reads the camera's parameters: the camera is ready to install
            RecyclerView list = wizard.findViewById(R.id.cameraList);
            for (int i = 0; i < 100 && !app.getString(R.string.ready_to_install).equals(text(row(list, "M1065-L"), R.id.statusText)); i++) {
                runFor(0.2);
            }
            assertEquals("Axis-1234", axis.axis.rootPassword());
            assertEquals(app.getString(R.string.ready_to_install), text(row(list, "M1065-L"), R.id.statusText));
            // switched on, the camera goes on to the Install step
            assertTrue(((android.widget.Switch) row(list, "M1065-L").findViewById(R.id.toggle)).isChecked());
            touch(wizard.header.rightButtonHolder); // next
            shadowOf(Looper.getMainLooper()).idle();
            TextView install = wizard.findViewById(R.id.continueButtonText);
            assertEquals(app.getString(R.string.install), install == null ? null : install.getText().toString());
            assertShown(install);
        } finally {
            axis.stop();
            adapter.close();
        }
    }
}
