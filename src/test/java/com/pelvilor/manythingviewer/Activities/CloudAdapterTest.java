package com.pelvilor.manythingviewer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity;
import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.NetworkAgnosticActivity;
import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.dialog2.MessageDialogFragment;
import app.discovery.DeviceAuthPresenter;
import app.discovery.DiscoveryFragment;
import app.evvinor.fragments.RecorderPromptFragment;
import app.iot2.CameraListFragment;
import app.unlink.UnlinkStepFragment;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The cloud-adapter wizard: a cloud ID links its adapter, whose IoT shadow the app reaches with the credentials the link gives. */
public class CloudAdapterTest extends ScreenTest {

    /** Registers, opens the wizard and searches for the cloud ID; returns the wizard. */
    private NetworkAgnosticActivity link(String email, String cloudId) throws InterruptedException {
        config.AppConfig.bucketScheme = "http://"; // the adapter's bucket is the stand-in
        DeviceAuthPresenter.scanOnStart = true; // a new run of the app scans the adapter's network once
        register(email, "password1");
        NetworkAgnosticActivity wizard = opened(Robolectric.buildActivity(NetworkAgnosticActivity.class).setup()).get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) wizard.findViewById(R.id.melroTro)).setText(cloudId);
        press(wizard.findViewById(R.id.searchButtonHolder));
        return wizard;
    }

    /** The text the wizard's screen shows under this id, once it is the given text or after a while. */
    private static String waitForText(NetworkAgnosticActivity wizard, int id, String expected) throws InterruptedException {
        return waitForText(wizard, id, expected, 100);
    }

    private static String waitForText(NetworkAgnosticActivity wizard, int id, String expected, int tenths) throws InterruptedException {
        String shown = null;
        for (int i = 0; i < tenths && !expected.equals(shown); i++) {
            runFor(0.1);
            TextView text = wizard.findViewById(id);
            shown = text == null ? null : text.getText().toString();
        }
        return shown;
    }

    @Test
    public void linkingACloudIdGetsTheShadowCredentialsAndTheAdapterAnswers() throws Exception {
        backend.addAdapter("CA-1234", "hikvision", 4);
        NetworkAgnosticActivity wizard = link("installer@example.com", "CA-1234");

        // connected to the adapter's shadow, which answered hello: the wizard scans its network
        assertEquals(app.getString(R.string.na_scan_network), proceed(wizard));
        assertEquals("installer@example.com", backend.adapterAccount("CA-1234"));
    }

    @Test
    public void aCloudIdRetypedOnTheNotFoundScreenLinksTheAdapter() throws Exception {
        backend.addAdapter("CA-1234", "hikvision", 4);
        NetworkAgnosticActivity wizard = link("installer@example.com", "CA-9999");

        // the not-found screen: the right cloud ID typed there and searched again links the adapter
        Fragment notFound = waitForScreen(wizard, app.galsaria.CloudIdNotFoundFragment.class);
        ((EditText) notFound.getView().findViewById(R.id.melroTro)).setText("CA-1234");
        press(notFound.getView().findViewById(R.id.searchButtonHolder));
        assertEquals("Cloud ID: CA-1234", ((TextView) waitForScreen(wizard, UnlinkStepFragment.class).getView().findViewById(R.id.cloudidText)).getText().toString());
        assertEquals("installer@example.com", backend.adapterAccount("CA-1234"));
    }

    /** Goes on from the adapter found to the install type, once the adapter answered. */
    private String proceed(NetworkAgnosticActivity wizard) throws InterruptedException {
        press(waitForScreen(wizard, UnlinkStepFragment.class).getView().findViewById(R.id.continueButtonHolder));
        return waitForText(wizard, R.id.installTypeText, app.getString(R.string.na_scan_network));
    }

    /** Links the adapter, chooses no recorder and waits until discovery lists its cameras; returns the list. */
    private RecyclerView discover(NetworkAgnosticActivity wizard) throws InterruptedException {
        proceed(wizard);
        press(wizard.findViewById(R.id.noRecorderButton));
        RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || rows(list, R.id.model).isEmpty()); i++) {
            runFor(0.1);
            list = wizard.findViewById(R.id.cameraList);
        }
        return list;
    }

    /** The dialog with this view the wizard shows, once it is another than the given one, or after a while. */
    private static MessageDialogFragment waitForDialog(NetworkAgnosticActivity wizard, int id, MessageDialogFragment other) throws InterruptedException {
        MessageDialogFragment shown = null;
        for (int i = 0; i < 100 && (shown == null || shown == other); i++) {
            runFor(0.1);
            shown = null;
            for (Fragment fragment : wizard.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MessageDialogFragment && fragment.isAdded() && fragment.getView() != null
                        && fragment.getView().findViewById(id) != null) {
                    shown = (MessageDialogFragment) fragment;
                }
            }
        }
        return shown;
    }

    /** The message of the dialog the wizard shows, once it is this one, or after a while. */
    private static String waitForMessage(NetworkAgnosticActivity wizard, String expected) throws InterruptedException {
        String shown = null;
        for (int i = 0; i < 100 && !expected.equals(shown); i++) {
            runFor(0.1);
            for (Fragment fragment : wizard.getSupportFragmentManager().getFragments()) {
                TextView message = fragment instanceof MessageDialogFragment && fragment.getView() != null
                        ? fragment.getView().findViewById(com.google.android.material.R.id.content) : null;
                shown = message != null && expected.contentEquals(message.getText()) ? expected : shown;
            }
        }
        return shown;
    }

    @Test
    public void discoveryListsTheAdaptersCameras() throws Exception {
        backend.addAdapter("CA-1234", "hikvision", 4);
        backend.addAdapterCamera("CA-1234", "hikvision", "DS-2CD2042WD-I", "123456789", "camera1");
        RecyclerView list = discover(link("installer@example.com", "CA-1234"));
        assertEquals(Arrays.asList("Hikvision DS-2CD2042WD-I"), rows(list, R.id.model));
    }

    /** Switches the listed camera on and waits until it is ready to install, or a while; returns the rows' statuses. */
    private List<String> switchOn(RecyclerView list) throws InterruptedException {
        pressInFirstRow(list, R.id.toggle);
        List<String> status = rows(list, R.id.statusText);
        for (int i = 0; i < 100 && !status.contains(app.getString(R.string.ready_to_install)); i++) {
            runFor(0.1);
            status = rows(list, R.id.statusText);
        }
        return status;
    }

    /** The row the list shows for its first camera, once the list has ended its change animations and the row shows (it hides while its picture loads). */
    private static View firstRow(RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 100 && (list.isAnimating() || list.findViewHolderForAdapterPosition(0) == null
                || !list.findViewHolderForAdapterPosition(0).itemView.isShown()); i++) {
            runFor(0.1);
        }
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * Presses this control of the first camera's row while the screen shows it. The shadow updates rebind the row again
     * and again, hiding it each time its picture loads, so the control is pressed as found, without press()'s frame between.
     */
    private static void pressInFirstRow(RecyclerView list, int id) throws InterruptedException {
        View control = firstRow(list).findViewById(id);
        assertTrue("not shown: " + control, control.isShown() && control.getGlobalVisibleRect(new Rect()));
        control.performClick();
    }

    /** What the adapter's shadow reports of this camera. */
    private JsonObject reportedDevice(String camera) {
        return backend.adapterShadow("CA-1234").getAsJsonObject("state").getAsJsonObject("reported").getAsJsonObject("devices").getAsJsonObject(camera);
    }

    @Test
    public void wrongCameraCredentialsFailAuthentication() throws Exception {
        backend.addAdapter("CA-1234", "hikvision", 4);
        backend.addAdapterCamera("CA-1234", "hikvision", "DS-2CD2042WD-I", "123456789", "camera1");
        NetworkAgnosticActivity wizard = link("installer@example.com", "CA-1234");
        RecyclerView list = discover(wizard);

        // switched on, the camera refuses its default login: the wizard asks for it; a wrong password is refused too
        pressInFirstRow(list, R.id.toggle);
        MessageDialogFragment login = waitForDialog(wizard, R.id.passwordEditText, null);
        ((EditText) login.dialogView.findViewById(R.id.passwordEditText)).setText("wrong1");
        press(login.dialogView.findViewById(R.id.right)); // ok
        MessageDialogFragment again = waitForDialog(wizard, R.id.passwordEditText, login);

        assertEquals(app.getString(R.string.login_required), ((TextView) again.dialogView.findViewById(androidx.core.R.id.title)).getText().toString());
        JsonObject camera = reportedDevice("DS-2CD2042WD-I - 123456789");
        assertEquals(false, camera.getAsJsonObject("authentication").get("authenticated").getAsBoolean());
    }

    @Test
    public void aReolinkCameraTakesItsMakersDefaultLogin() throws Exception {
        backend.addAdapter("CA-1234", "hikvision", 4);
        backend.addAdapterCamera("CA-1234", "reolink", "RLC-410", "952700123", ""); // Reolink's default: admin, no password
        RecyclerView list = discover(link("installer@example.com", "CA-1234"));

        // switched on, the camera is tried with its maker's default login, which it takes without asking
        assertEquals(Arrays.asList(app.getString(R.string.ready_to_install)), switchOn(list));
        assertEquals(Arrays.asList("Reolink RLC-410"), rows(list, R.id.model));
        JsonObject camera = reportedDevice("RLC-410 - 952700123");
        assertEquals(true, camera.getAsJsonObject("authentication").get("authenticated").getAsBoolean());
    }

    /** The wizard's screen once it is of this kind, or after a while. */
    private static Fragment waitForScreen(NetworkAgnosticActivity wizard, Class<?> kind) throws InterruptedException {
        for (int i = 0; i < 100 && !kind.isInstance(wizard.getSupportFragmentManager().getFragments().get(0)); i++) {
            runFor(0.1);
        }
        return wizard.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void theSelectedChannelsInstallAndAppearInTheCameraList() throws Exception {
        backend.addAdapter("CA-1234", "hikvision", 4);
        backend.addAdapterCamera("CA-1234", "hikvision", "DS-2CD2042WD-I", "123456789", "admin");
        NetworkAgnosticActivity wizard = link("installer@example.com", "CA-1234");
        RecyclerView list = discover(wizard);

        // switched on, the camera takes its default login; its channel screen shows its one channel selected
        switchOn(list);
        int updates = backend.adapterShadow("CA-1234").get("version").getAsInt();
        pressInFirstRow(list, R.id.infoIcon);
        waitForScreen(wizard, CameraListFragment.class);
        RecyclerView channels = wizard.findViewById(R.id.cameraList);
        assertEquals(true, ((Switch) firstRow(channels).findViewById(R.id.toggle)).isChecked());
        touch(wizard.header.backButtonHolder); // done
        waitForScreen(wizard, DiscoveryFragment.class);
        // the camera, authenticated, is not sent "authenticate" again: the shadow took no update since
        assertEquals(updates, backend.adapterShadow("CA-1234").get("version").getAsInt());
        touch(wizard.header.rightButtonHolder); // install

        // the install waits for the cameras to start (about 30 s) before it completes
        assertEquals(app.getString(R.string.install_complete), waitForText(wizard, R.id.status, app.getString(R.string.install_complete), 900));
        press(wizard.findViewById(R.id.continueButtonHolder));
        assertEquals(ActivityDeviceList.class.getName(), nextScreen().getComponent().getClassName());
        appLaunched();
        assertEquals(Arrays.asList("DS-2CD2042WD-I"), rows(openCameraList("installer@example.com").deviceList, R.id.state));
    }

    @Test
    public void unlinkRemovesTheAdapter() throws Exception {
        backend.addAdapter("CA-1234", "hikvision", 4);
        NetworkAgnosticActivity wizard = link("installer@example.com", "CA-1234");

        // the adapter found, with its cloud id: unlink it, and confirm the warning
        Fragment found = waitForScreen(wizard, UnlinkStepFragment.class);
        assertEquals("Cloud ID: CA-1234", ((TextView) found.getView().findViewById(R.id.cloudidText)).getText().toString());
        press(found.getView().findViewById(R.id.unlinkButtonHolder));
        press(waitForDialog(wizard, R.id.right, null).dialogView.findViewById(R.id.right)); // ok

        // the adapter was told to uninstall, and answered
        assertEquals(app.getString(R.string.na_you_can_now_install), waitForMessage(wizard, app.getString(R.string.na_you_can_now_install)));
        assertEquals(null, backend.adapterAccount("CA-1234"));
    }

    /** The brands a list of the old wizard's recorder prompt shows, once its answer is tapped. */
    private static List<String> brandsAfter(CAInstallationActivity wizard, int answer) {
        wizard.replaceFragment(new RecorderPromptFragment()); // nothing in the wizard opens this prompt
        shadowOf(Looper.getMainLooper()).idle();
        press(wizard.findViewById(answer));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = wizard.findViewById(R.id.compatibleBrandsList);
        List<String> brands = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            brands.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.brandText)).getText().toString());
        }
        return brands;
    }

    @Test
    public void theCompatibleListsShowTheBrandsTheVideoHostServes() throws Exception {
        String videoHost = config.AppConfig.videoHost;
        config.AppConfig.videoHost = backend.baseUrl();
        try {
            register("compatible@example.com", "password1");
            appLaunched();
            // nothing in the app starts this wizard: it opens as its host would, and fetches the list
            CAInstallationActivity wizard = opened(Robolectric.buildActivity(CAInstallationActivity.class).setup()).get();
            for (int i = 0; i < 50 && AccountManager.instance.prefs.getString("compatible_devices", null) == null; i++) {
                runFor(0.1);
            }
            assertEquals(Arrays.asList("Hikvision", "Axis", "Dahua", "Reolink", "TVT"), brandsAfter(wizard, R.id.noButton)); // the cameras
            assertEquals(Arrays.asList("Hikvision"), brandsAfter(wizard, R.id.yesButton)); // the recorders
        } finally {
            config.AppConfig.videoHost = videoHost;
        }
    }
}
