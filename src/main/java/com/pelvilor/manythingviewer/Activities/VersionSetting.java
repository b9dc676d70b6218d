/*
 * A settings row built with type 2 and the label "Version". getDisplayValue reads its value from
 * the selected device on every call, so it follows whichever device is selected.
 */
package com.pelvilor.manythingviewer.Activities;

public final class VersionSetting extends ActivitySettingsNew.SettingItem {
    public final ActivitySettingsNew settings;

    public VersionSetting(ActivitySettingsNew activity, String settingID) {
        activity.super(settingID, 2, "Version", null, null, 0);
        this.settings = activity;
    }

    @Override
    public final String getDisplayValue() {
        return this.settings.selectedDevice.password;
    }
}
