/*
 * When its dialog closes with result 0, opens the system app-details settings page for this app's
 * own package. Any other result does nothing, and so does the shown callback.
 */
package app.ui.handlers;

import android.content.Intent;
import android.net.Uri;

import app.core2.InfoDialogFragment;

import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;

public final class AppSettingsOpener implements InfoDialogFragment.DialogListener {
    public final ActivitySelectFunction activity;

    public AppSettingsOpener(ActivitySelectFunction activitySelectFunction) {
        this.activity = activitySelectFunction;
    }

    @Override
    public final void onClosed(int i) {
        if (i == 0) {
            ActivitySelectFunction activitySelectFunction = this.activity;
            // Uri.fromParts builds a "package:<own package name>" URI, which tells the settings
            // screen which app's details page to open.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", activitySelectFunction.getPackageName(), null));
            // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP (0x04000000).
            intent.addFlags(67108864);
            activitySelectFunction.startActivity(intent);
        }
    }

    @Override
    public final void onShown() {
    }
}
