/*
 * Background rename flow for the stream screen. Outside demo sessions it shows dialog 13, sends
 * the header-bar text as the phone name and calls login(). If a SettingsSync exists, it writes
 * "DeviceName" and "LastSetBy", commits them, sends both keys and dismisses the dialog.
 * DeviceNameUiUpdate is queued in every case.
 */
package com.pelvilor.manythingviewer.Activities;

import app.core2.AccountManager;
import app.core2.SettingsSync;
import app.pelvilor.util.PelvilorUtils;

/**
 * Saves the name typed in the header bar for the selected device and, when
 * device settings are loaded, stores and sends it as the "DeviceName" setting.
 * Then runs DeviceNameUiUpdate on the UI thread.
 */
public final class DeviceNameSaveThread extends Thread {

    public final DeviceNameEditorListener listener;

    public DeviceNameSaveThread(DeviceNameEditorListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // In a demo session all network and settings work is skipped, but the UI update at the end
        // still runs.
        if (!PelvilorUtils.isDemoSession()) {
            // Shown here and dismissed after the settings step, so it covers the whole save.
            this.listener.owner.stream.showErrorDialog(13, "", "");
            PelvilorUtils.updatePhoneName(ActivityCoverFlowStream.selectedDevice.deviceId, this.listener.owner.stream.headerBar.centerText.getText().toString());
            AccountManager.instance.login();
            ActivityCoverFlowStream stream = this.listener.owner.stream;
            SettingsSync settingsManager = stream.settingsManager;
            // With no settings manager loaded, only the phone-name update and login happen.
            if (settingsManager != null) {
                settingsManager.prefsEditor.putString("DeviceName", stream.headerBar.centerText.getText().toString());
                SettingsSync settings = this.listener.owner.stream.settingsManager;
                // "LastSetBy" takes the value of getDeviceName(). This is read after "DeviceName"
                // was put but before commit.
                settings.prefsEditor.putString("LastSetBy", settings.getDeviceName());
                this.listener.owner.stream.settingsManager.prefsEditor.commit();
                // Sent only after commit, so both keys are already stored when they go out.
                this.listener.owner.stream.settingsManager.sendSettings(new String[]{"DeviceName", "LastSetBy"});
            }
            this.listener.owner.stream.dismissDialog();
        }
        // Runs even in demo sessions, so the header bar always leaves edit mode.
        this.listener.owner.stream.runOnUiThread(new DeviceNameUiUpdate(this));
    }
}
