// Stand-in for Google Play services base (com.google.android.gms.common.GoogleApiAvailability): builds the dialog
// that tells the user Google Play services is missing, out of date or disabled, with a link to its store page.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode, DialogInterface.OnCancelListener cancelListener) {
        String message;
        switch (errorCode) {
            case GooglePlayServicesUtilLight.SUCCESS:
                return null;
            case GooglePlayServicesUtilLight.SERVICE_MISSING:
                message = "This app won't run without Google Play services, which are missing from your phone.";
                break;
            case GooglePlayServicesUtilLight.SERVICE_VERSION_UPDATE_REQUIRED:
                message = "This app won't run unless you update Google Play services.";
                break;
            case GooglePlayServicesUtilLight.SERVICE_DISABLED:
                message = "This app won't run unless you enable Google Play services.";
                break;
            case GooglePlayServicesUtilLight.SERVICE_UPDATING:
                message = "Google Play services is updating.";
                break;
            default:
                message = "This app is having trouble with Google Play services (error " + errorCode + ").";
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setOnCancelListener(cancelListener);
        if (errorCode != GooglePlayServicesUtilLight.SERVICE_UPDATING) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_PACKAGE));
                    try {
                        activity.startActivityForResult(intent, requestCode);
                    } catch (RuntimeException ignored) {
                        // no store app to open the page
                    }
                }
            });
        }
        return builder.create();
    }
}
