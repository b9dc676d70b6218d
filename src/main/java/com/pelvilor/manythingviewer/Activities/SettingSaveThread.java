/*
 * Thread that turns a Boolean into "1" or "0" and passes it to overrideSchedule for the settings
 * screen's selected device.
 */
package com.pelvilor.manythingviewer.Activities;

import app.core2.AccountManager;

/**
 * Sends a boolean setting value for the selected device to the account
 * service as "1" (true) or "0" (false).
 */
public final class SettingSaveThread extends Thread {

    public final ActivitySettingsNew.SettingItem owner;
    public final Object value;

    public SettingSaveThread(ActivitySettingsNew.SettingItem owner, Object value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        try {
            // For example, Boolean.TRUE gives "1". A null or non-Boolean value throws here and is
            // swallowed, so nothing is sent.
            String override = ((Boolean) this.value).booleanValue() ? "1" : "0";
            AccountManager accountManager = AccountManager.instance;
            ActivitySettingsNew settings = this.owner.activity;
            // The device is read from owner.activity when the thread runs, not when it is built.
            accountManager.overrideSchedule(settings.selectedDevice, override);
        } catch (Exception e) {
            String careful[] = ActivitySettingsNew.logTags;
            e.toString();
        }
    }
}
