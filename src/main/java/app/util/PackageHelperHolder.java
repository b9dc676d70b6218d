/*
 * Hands out one process-wide PackageHelper, created lazily under a lock on INSTANCE so that
 * concurrent first calls build only one. It keeps the first caller's application context, or that
 * caller's own context when getApplicationContext is null, and ignores contexts passed later.
 */
package app.util;

import android.content.Context;

public final class PackageHelperHolder {
    public static final PackageHelperHolder INSTANCE = new PackageHelperHolder();
    public PackageHelper helper = null;

    public static PackageHelper getHelper(Context context) {
        PackageHelper packageHelper;
        synchronized (INSTANCE) {
            if (INSTANCE.helper == null) {
                PackageHelperHolder packageHelperHolder = INSTANCE;
                if (context.getApplicationContext() != null) {
                    context = context.getApplicationContext();
                }
                packageHelperHolder.helper = new PackageHelper(context);
            }
            packageHelper = INSTANCE.helper;
        }
        return packageHelper;
    }
}
