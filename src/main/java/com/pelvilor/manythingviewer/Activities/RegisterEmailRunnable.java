/*
 * Sets the account's marketing opt-in to true and shows the registration screen's marketing
 * checkbox together with translated email consent text.
 */
package com.pelvilor.manythingviewer.Activities;

import android.view.View;

import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.pelvilor.util.PelvilorUtils;

public final class RegisterEmailRunnable implements Runnable
{
    public final ActivityRegister.ConnectionCheckTask owner;

    public RegisterEmailRunnable(ActivityRegister.ConnectionCheckTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        // It changes views, so it must run on the UI thread of the connection check task's
        // activity.
        ActivityRegister activity = owner.activity;
        AccountManager.instance.marketingOptIn = true;
        activity.marketingCheckBox.setVisibility(View.VISIBLE);
        activity.marketingText.setVisibility(View.VISIBLE);
        activity.marketingText.setText(PelvilorUtils.getTranslatedString
                (activity, R.string.please_send_me_emails));
    }
}
