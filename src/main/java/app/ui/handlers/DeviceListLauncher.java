/*
 * On its own thread, turns a row chosen in the user-selection dialog into an AccountManager
 * selection. It then dismisses the dialog, stores the selected user's token, restarts sessions and
 * opens the device list. Row 0, rows that map outside the subscriber list, and a failed group
 * lookup all return early, skipping every later step.
 */
package app.ui.handlers;

import android.content.Intent;

import app.core2.AccountManager;
import app.core2.UserPreferences;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivitySelectUser;

/**
 * Maps a dialog row index to an account: 0 does nothing, 1 is all cameras, then an optional
 * free-demo user, then the groups, then one separator row, then the subscribers.
 */
public final class DeviceListLauncher extends Thread {
    public final ActivitySelectUser user;
    /**
     * Dialog row index, mapped as the class comment describes.
     */
    public final int action;

    public DeviceListLauncher(ActivitySelectUser activitySelectUser, int i) {
        this.user = activitySelectUser;
        this.action = i;
    }

    @Override
    public final void run() {
        int i = this.action;
        if (i == 0) {
            return;
        }
        ActivitySelectUser activitySelectUser = this.user;
        if (i == 1) {
            AccountManager.instance.selectAllCameras();
        } else {
            // hasFreeDemo is compared with 1 and also subtracted as an offset, so a demo row
            // shifts every later row down by one.
            int hasFreeDemo = activitySelectUser.hasFreeDemo;
            if (hasFreeDemo == 1 && i == 2) {
                AccountManager.instance.selectUser((UserPreferences) activitySelectUser.subscribers.get(0));
            } else if (((i - 1) - 1) - hasFreeDemo < activitySelectUser.subscriberGroups.length()) {
                int index = ((i - 1) - 1) - activitySelectUser.hasFreeDemo;
                try {
                    AccountManager.instance.selectGroup(activitySelectUser.subscriberGroups.getJSONObject(index));
                } catch (Exception e) {
                    e.getMessage();
                    return;
                }
            } else {
                // Continuing the example, row 6 gives index -1, the separator row, and returns.
                // Row 7 gives subscriber 0.
                int index = ((((i - 1) - 1) - activitySelectUser.hasFreeDemo) - activitySelectUser.subscriberGroups.length()) - 1;
                if (index < 0 || index >= activitySelectUser.subscribers.size()) {
                    return;
                }
                AccountManager.instance.selectUser((UserPreferences) activitySelectUser.subscribers.get(index));
            }
        }
        activitySelectUser.dismissDialog();
        // Reads whichever user AccountManager now holds as selected, and persists its token before
        // sessions restart.
        PelvilorUtils.setSelectedUserId(AccountManager.instance.selectedUser.userToken);
        BaseActivity.restartSessions();
        activitySelectUser.startActivity(new Intent(activitySelectUser, ActivityDeviceList.class));
    }
}
