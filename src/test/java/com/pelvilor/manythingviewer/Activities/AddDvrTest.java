package com.pelvilor.manythingviewer.Activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.core2.AccountManager;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;

import com.pelvilor.manythingviewer.R;

import ipcam.IpCameraServer;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Adding a DVR: the probe of the recorder stand-in by its address, its channels, and their registration. */
public class AddDvrTest extends ScreenTest {
    private IpCameraServer recorder;

    @Before
    public void aRecorderOnTheNetwork() throws Exception {
        appLaunched(); // or the DVR screens go back to the launch screen
        AccountManager.instance.channelCount = 0;
        AccountManager.instance.activeChannelCount = 0;
        recorder = IpCameraServer.startRecorder("DS-7204HUHI-K1", "DS-7204HUHI-K10420190101CCWR123456789", "Dvr12345", true, true, false, false);
    }

    @After
    public void recorderOff() {
        recorder.stop();
    }

    /** Registers, goes Advanced, Non cloud adapter install, Install DVR NVR and continues to the recorder's form. */
    private ActivityAddDVR dvrForm() throws Exception {
        ActivityAddDVRIntro intro = nonCloudInstall("dvr@example.com", R.string.install_dvr_nvr);
        press(intro.findViewById(R.id.addDVRIntroContinueButton));
        ActivityAddDVR form = next();
        form.ipAddressField.setText(recorder.host());
        form.portField.setText(Integer.toString(recorder.port()));
        return form;
    }

    /** Probes the recorder with this admin password and opens the step it leads to. */
    private ActivityAddDVRStep2 probe(ActivityAddDVR form, String password) throws Exception {
        form.passwordField.setText(password);
        press(form.findViewById(R.id.addDVRContinueButton));
        Intent step2 = nextScreen();
        // the channel status is read alongside the support check
        for (int i = 0; i < 50 && "READY_FOR_INSTALL".equals(BaseActivity.lastError) && AccountManager.instance.channelCount == 0; i++) {
            runFor(0.1);
        }
        return opened(Robolectric.buildActivity(ActivityAddDVRStep2.class, step2).setup()).get();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theProbeListsTheRecordersChannelsAndRefusesAWrongPassword() throws Exception {
        ActivityAddDVR form = dvrForm();
        // a port that is no number is refused on the form, which stays to be corrected
        form.portField.setText("8o");
        form.passwordField.setText("Dvr12345");
        press(form.findViewById(R.id.addDVRContinueButton));
        assertEquals(app.getString(R.string.please_complete_all_fields), form.dialog.getArguments().getString("content"));
        form.portField.setText(Integer.toString(recorder.port()));
        ActivityAddDVRStep2 refused = probe(form, "wrong");
        assertEquals(app.getString(R.string.incorrect_username_password), text(refused, R.id.text1));
        ActivityAddDVRStep2 found = probe(form, "Dvr12345");
        assertEquals("HIKVISION DS-7204HUHI-K1", text(found, R.id.model));
        assertEquals("Channels: 4 Active: 2", text(found, R.id.channelInfo));
        assertEquals(View.VISIBLE, found.findViewById(R.id.installDVRContinueButton).getVisibility());
        // a second probe counts the connected channels anew
        AccountManager.instance.channelCount = 0;
        assertEquals("Channels: 4 Active: 2", text(probe(form, "Dvr12345"), R.id.channelInfo));
    }

    /** Probes the recorder with its password and continues to step 3, until the install shows its outcome. */
    private ActivityAddDVRStep3 install() throws Exception {
        press(probe(dvrForm(), "Dvr12345").findViewById(R.id.installDVRContinueButton));
        ActivityAddDVRStep3 install = next();
        for (int i = 0; i < 100 && install.continueButton.getVisibility() != View.VISIBLE && install.backButton.getVisibility() != View.VISIBLE; i++) {
            runFor(0.2);
        }
        return install;
    }

    @Test
    public void stepThreeRegistersTheConnectedChannelsAsCamerasOfTheList() throws Exception {
        ActivityAddDVRStep3 install = install();
        assertEquals(app.getString(R.string.success) + "!", text(install, R.id.text1));
        press(install.findViewById(R.id.installDVRContinueButton));
        ActivityDeviceList list = next();
        for (int i = 0; i < 50 && list.deviceList.getAdapter().getItemCount() < 2; i++) {
            runFor(0.2);
        }
        // the two connected channels, their long names cut short in the list
        assertEquals(new LinkedHashSet<>(Arrays.asList("HIKVISION DS-7204HUHI-K1 (01)", "HIKVISION DS-7204HUHI-K1 (02)")),
                backend.cameraNames("dvr@example.com"));
        assertEquals(Arrays.asList("HIKVISION DS-7204HUHI-K1...", "HIKVISION DS-7204HUHI-K1..."), rows(list.deviceList, R.id.state));
    }

    @Test
    public void theInstallRefusesAFirmwareBehindTheCurrentOneButPastTheCap() throws Exception {
        backend.setFirmware("DS-7204HUHI-K1", "V5.7.0", "5.4.0"); // the recorder runs V5.5.0
        ActivityAddDVRStep3 install = install();
        assertEquals(app.getString(R.string.install_error), text(install, R.id.text1));
        assertEquals(String.format(app.getString(R.string.firmware_version_too_new), "Hikvision DS-7204HUHI-K1", "V5.5.0",
                PelvilorUtils.getAppLabel()), text(install, R.id.text2));
        assertEquals(View.VISIBLE, install.backButton.getVisibility());
        assertEquals(0, backend.cameraNames("dvr@example.com").size());
    }
}
