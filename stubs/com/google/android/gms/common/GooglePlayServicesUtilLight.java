// Stand-in for Google Play services base (com.google.android.gms.common.GooglePlayServicesUtilLight): checks the
// installed Google Play services package against a minimum version through the package manager.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtilLight {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    static final int SUCCESS = 0;
    static final int SERVICE_MISSING = 1;
    static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    static final int SERVICE_DISABLED = 3;
    static final int SERVICE_UPDATING = 18;

    GooglePlayServicesUtilLight() {
    }

    public static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
        if (info.versionCode < minApkVersion) {
            return SERVICE_VERSION_UPDATE_REQUIRED;
        }
        if (info.applicationInfo != null && !info.applicationInfo.enabled) {
            return SERVICE_DISABLED;
        }
        return SUCCESS;
    }

    public static boolean isPlayServicesPossiblyUpdating(Context context, int errorCode) {
        return errorCode == SERVICE_UPDATING;
    }
}
