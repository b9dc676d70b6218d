/*
 * Runs the same save-then-"getconfig" sequence as the camera-settings threads. The difference is
 * that the config goes through saveViewerSettings instead of saveCameraSettings.
 */
package com.pelvilor.manythingviewer.Activities;

import org.json.JSONObject;

import app.core2.AccountManager;
import app.pelvilor.util.PelvilorUtils;

/**
 * Saves the given config for the selected device through the account
 * service, then sends the device a "getconfig" task.
 */
public final class ConfigUploadThread extends Thread {

    public final JSONObject config;
    public final ActivitySettingsNew.SettingItem owner;

    public ConfigUploadThread(ActivitySettingsNew.SettingItem owner, JSONObject config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public final void run() {
        try {
            AccountManager accountManager = AccountManager.instance;
            ActivitySettingsNew settings = this.owner.activity;
            // The selected device is read at run time. A failure here skips the "getconfig" task,
            // because both calls share one try block.
            accountManager.saveViewerSettings(settings.selectedDevice, this.config);
            PelvilorUtils.sendCameraTask(settings.selectedDevice.host, settings.selectedDevice.deviceId, "getconfig");
        } catch (Exception e) {
            String careful[] = ActivitySettingsNew.logTags;
            e.toString();
        }
    }
}
