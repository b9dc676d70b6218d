/*
 * Relaunches the main activity after the device finishes booting or after this app's package is
 * replaced, but only while the shared "auto_start" preference is on.
 */
package com.pelvilor.autostart;

import android.content.Context;
import android.content.Intent;

import com.pelvilor.manythingviewer.Activities.ActivityMainActivity;

import app.core2.SettingsSync;

public class BroadcastReceiver extends android.content.BroadcastReceiver {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Uses commit rather than apply, so the flag is written before this returns; onReceive and the
     * restart watchdog in PelvilorAutoStartService both read it from the same
     * SettingsSync.multiProcessPrefs() store.
     */
    public static void setAutoStart(boolean enabled) {
        SettingsSync.multiProcessPrefs().edit().putBoolean("auto_start", enabled).commit();
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing key counts as off, and any other action falls through with no effect.
        if (SettingsSync.multiProcessPrefs().getBoolean("auto_start", false)) {
            if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
                Intent startIntent = new Intent(context, (Class<?>) ActivityMainActivity.class);
                startIntent.addFlags(268468224);
                context.startActivity(startIntent);
            } else if ("android.intent.action.MY_PACKAGE_REPLACED".equals(action)) {
                Intent startIntent = new Intent(context, (Class<?>) ActivityMainActivity.class);
                startIntent.addFlags(268468224);
                context.startActivity(startIntent);
            }
        }
    }
}
