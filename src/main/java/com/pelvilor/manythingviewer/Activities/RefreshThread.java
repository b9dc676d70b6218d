/*
 * Calls AccountManager.instance.loadUsers() on its own thread; ActivitySelectFunction.onResume
 * starts one on each resume.
 */
package com.pelvilor.manythingviewer.Activities;

import app.core2.AccountManager;

public final class RefreshThread extends Thread
{
    @Override
    public final void run()
    {
        AccountManager.instance.loadUsers();
    }
}
