package com.pelvilor.manythingviewer.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import app.onvif.OnvifCamera;

import com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity;
import com.pelvilor.manythingviewer.R;

import iot.CloudAdapter;
import ipcam.IpCameraServer;

import java.util.ArrayList;
import java.util.Arrays;

import javax.jmdns.JmDNS;

import org.junit.Test;

/** Adding an ONVIF device by its address in the cloud-adapter wizard: the SOAP probe reads the device stand-in's profiles. */
public class OnvifTest extends ScreenTest {

    @Test
    public void anOnvifDeviceAddedByItsAddressIsKeptWithItsVideoSourceAndProfiles() throws Exception {
        IpCameraServer device = IpCameraServer.startRecorder("DS-2CD2042WD-I", "DS-2CD2042WD-I20200101AAWR987654321", "Cam12345");
        JmDNS adapter = CloudAdapter.announce("CA-5678");
        try {
            register("onvif@example.com", "password1");
            appLaunched();
            onLoopbackWifi();
            // the adapter on the Wi-Fi is found, its cloud ID taken, and the install type's ONVIF button opens the form
            CAInstallationActivity wizard = adapterWizard("CA-5678");
            press(wizard.findViewById(R.id.onvifButton));
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) wizard.findViewById(R.id.ipAddressEditText)).setText("127.0.0.1:" + device.port());
            ((EditText) wizard.findViewById(R.id.usernameEditText)).setText("admin");
            ((EditText) wizard.findViewById(R.id.passwordEditText)).setText("Cam12345");
            press(wizard.findViewById(R.id.addDVRContinueButton));
            for (int i = 0; i < 50 && wizard.getDeviceMap().isEmpty(); i++) {
                runFor(0.2);
            }
            // the wizard keeps it for its camera selection, under the name the backend knows its model by
            OnvifCamera added = (OnvifCamera) wizard.getDeviceMap().values().iterator().next();
            assertEquals("Hikvision DS-2CD2042WD-I", added.getDisplayName());
            assertEquals(device.onvif.profileNames().size(), added.profileCount);
            assertEquals(Arrays.asList(device.onvif.videoSource()), new ArrayList<>(added.getChannelMap().keySet()));
        } finally {
            device.stop();
            adapter.close();
            System.clearProperty("dnssd.bindAddress");
        }
    }
}
