/*
 * Background thread that stores a JSON config as camera settings for the device currently selected
 * in the owning settings screen, then asks that device to run "getconfig". The device is read
 * through owner.activity only when run() starts. So if the selection changes between construction
 * and start(), the new device is the one updated.
 */
package com.pelvilor.manythingviewer.Activities;

import org.json.JSONObject;

import app.core2.AccountManager;
import app.pelvilor.util.PelvilorUtils;

/**
 * Same work as ConfigSaveThread: saves the given config as camera settings for
 * the selected device, then sends the device a "getconfig" task.
 */
public final class ConfigSaveRetryThread extends Thread {

    public final JSONObject config;
    public final ActivitySettingsNew.SettingItem owner;

    public ConfigSaveRetryThread(ActivitySettingsNew.SettingItem owner, JSONObject config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public final void run() {
        try {
            AccountManager accountManager = AccountManager.instance;
            ActivitySettingsNew settings = this.owner.activity;
            accountManager.saveCameraSettings(settings.selectedDevice, this.config);
            // Reached only when saveCameraSettings returns normally. If either call throws, run()
            // ends in the catch block with no retry.
            PelvilorUtils.sendCameraTask(settings.selectedDevice.host, settings.selectedDevice.deviceId, "getconfig");
        } catch (Exception e) {
            String careful[] = ActivitySettingsNew.logTags;
            e.toString();
        }
    }
}
