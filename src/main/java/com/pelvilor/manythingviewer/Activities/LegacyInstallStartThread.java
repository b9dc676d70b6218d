/*
 * Runs on its own thread from the legacy install menu entry: it refreshes the account manager's
 * camera info, then its status.
 */
package com.pelvilor.manythingviewer.Activities;

import app.core2.AccountManager;

public final class LegacyInstallStartThread extends Thread {

    @Override
    public final void run()
    {
        AccountManager manager = AccountManager.instance;

        manager.refreshCameraInfo();
        manager.refreshStatus();

        return;
    }
}
