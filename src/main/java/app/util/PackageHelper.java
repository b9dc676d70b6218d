/*
 * Fetches package and application metadata through the wrapped context's PackageManager, and
 * decides whether the process behind the current binder call is an instant app. Callers in this
 * same process reuse the cached check in TimeUtils.isInstantApp, while other callers are looked up
 * by their calling uid.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import android.os.Build;

public final class PackageHelper {
    public final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    public final PackageInfo getPackageInfo(int flags, String packageName) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public final ApplicationInfo getAppInfo(int flags, String packageName) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public final boolean isCallerInstantApp() {
        // Outside an incoming binder transaction getCallingUid returns this process's uid, so
        // ordinary local calls take this branch too.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return TimeUtils.isInstantApp(this.context);
        }
        // PackageManager.isInstantApp(String) exists only from API 26, so on older devices a
        // caller from another process is reported as not instant.
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }
        String nameForUid = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
        if (nameForUid != null) {
            return this.context.getPackageManager().isInstantApp(nameForUid);
        }
        return false;
    }
}
