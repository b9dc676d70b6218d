/*
 * Stores the given settings object for the selected device via AccountManager.saveViewerSettings,
 * then queues a "getconfig" camera task for that device's host and id. Both calls run on this
 * thread, off the caller's. The task is skipped when the save throws, and every exception ends the
 * run quietly.
 */
package com.pelvilor.manythingviewer.Activities;

import org.json.JSONObject;

import app.core2.AccountManager;
import app.pelvilor.util.PelvilorUtils;

public final class ConfigUpdateThread extends Thread {
    public final ActivitySettingsNew.SettingItem settingsItem;
    public final JSONObject config;

    public ConfigUpdateThread(ActivitySettingsNew.SettingItem settingItem, JSONObject config) {
        this.settingsItem = settingItem;
        this.config = config;
    }

    @Override
    public final void run() {
        try {
            AccountManager.instance.saveViewerSettings(this.settingsItem.activity.selectedDevice, this.config);
            PelvilorUtils.sendCameraTask(this.settingsItem.activity.selectedDevice.host, this.settingsItem.activity.selectedDevice.deviceId, "getconfig");
        } catch (Exception ex) {
            String[] logTags = ActivitySettingsNew.logTags;
            ex.toString();
        }

    }
}
