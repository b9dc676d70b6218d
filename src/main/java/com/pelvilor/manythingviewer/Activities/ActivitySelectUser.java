/*
 * Lists camera groups so the user can choose which devices to view: onCreate reads
 * AccountManager.instance.usersByUid, puts the account's own user first and sorts the rest, then
 * counts each user's entries. It builds a second array of group labels, led by an all-cameras
 * entry, then an optional free partner demo entry, then the named groups from
 * AccountManager.instance.groups, and hands both arrays with their counts to a UserGroupAdapter.
 * Taps and long presses start a DeviceListLauncher with the row position, while touch down and
 * touch up keep at most one row shown as pressed through selectedView. When a stored
 * selectedUserId matches a user, that user's device list is launched at once.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.clip.UserGroupAdapter;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.UserPreferences;
import com.pelvilor.manythingviewer.Activities.InstallerManager.RecyclerTouchListener;
import com.pelvilor.manythingviewer.R;
import app.order.MultiComparator;
import app.ui.handlers.DeviceListLauncher;
import app.pelvilor.util.PelvilorUtils;
import app.header.HeaderBar;

public class ActivitySelectUser extends ActivityPelvilorActivity {

    // the list row currently shown as pressed
    public View selectedView;

    public RecyclerView recyclerView;

    public static final int DEFAULT_INDEX = 0;

    /**
     * Raw list of UserPreferences with the own user at index 0 when present; subscriberNames and
     * numberOfCameras follow the same order.
     */
    public ArrayList subscribers;

    public String[] subscriberNames;

    /**
     * 1 when the free partner demo user is found and 0 otherwise; it also serves as an index
     * offset into groupNames.
     */
    public int hasFreeDemo = 0;

    public JSONArray subscriberGroups;

    /**
     * Index 0 holds all cameras, index 1 the demo when hasFreeDemo is 1, and the named groups
     * follow.
     */
    public String[] groupNames;

    /**
     * Logs out and opens the welcome screen without finishing this activity.
     */
    public void logOut(View view) {
        AnalyticsLogger.logButtonClick("menu_log_out_b");
        PelvilorUtils.logout(getApplicationContext());
        startActivity(new Intent(this, ActivityWelcomeScreen.class));
    }

    @Override
    public final void onBackPressed() {
        // Back logs out in a demo session; otherwise it returns to the function menu with a
        // slide-back animation.
        if (PelvilorUtils.isDemoSession()) {
            logOut(null);
        } else {
            // finish removes this screen after opening the menu, so the user list is not left
            // below it.
            startActivity(new Intent(this, ActivitySelectFunction.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_subscriber);
        HeaderBar header = new HeaderBar((RelativeLayout) findViewById(R.id.header), this);
        header.setCenterTextVisibility(View.VISIBLE);
        header.centerText.setText(getString(R.string.select_cameras));

        this.recyclerView = findViewById(R.id.subscribersRecyclerView);

        // improves performance
        this.recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);

        // set users at this point
        this.subscribers = new ArrayList();
        UserPreferences ownerUser = null;

        // need to add the users here
        for (String uid : (Set<String>) AccountManager.instance.usersByUid.keySet()) {

            // uid is the account's own id; that user is held back so the sort cannot move it.
            if (uid.equals(AccountManager.instance.uid)) {
                // the account's own user is kept apart and listed first
                ownerUser = (UserPreferences) AccountManager.instance.usersByUid.get(uid);
            } else {
                this.subscribers.add(AccountManager.instance.usersByUid.get(uid));
            }
        }

        // sort the remaining users
        Collections.sort(this.subscribers, new MultiComparator(5));

        // Inserting after the sort keeps the owner at index 0, whatever order MultiComparator
        // gives.
        if (ownerUser != null) {
            this.subscribers.add(0, ownerUser);
        }

        this.subscriberNames = new String[this.subscribers.size()];
        // Per-user entry counts, indexed like subscribers.
        final int[] numberOfCameras = new int[this.subscribers.size()];
        int numberOfAllCameras = 0;
        int numberOfDemoCameras = 0;

        for (int index = 0; index < this.subscribers.size(); index++) {
            UserPreferences user = (UserPreferences)this.subscribers.get(index);

            // if this is a installer free demo, we need to display something else here
            if ((user.userName.contentEquals(AccountManager.instance.email)) &&
                    (AccountManager.instance.managementType != null &&
                            AccountManager.instance.managementType.contentEquals("i"))) {
                // A user counts as the demo when its name equals the account email and
                // managementType is "i"; its row is then labelled with the free partner demo
                // string and its count is kept for the demo group.
                this.hasFreeDemo = 1;
                this.subscriberNames[index] = PelvilorUtils.getTranslatedString(getBaseContext(), R.string.free_partner_demo);
                numberOfDemoCameras = user.entries.size();
            } else {
                this.subscriberNames[index] = user.userName;
            }

            numberOfCameras[index] = user.entries.size();

            // Every user's entries, the demo's included, add to the all-cameras count.
            numberOfAllCameras += user.entries.size();
        }

        final int[] numberOfCameras2;

        try {

            // try to parse groups
            this.subscriberGroups = AccountManager.instance.groups;

            // add all cameras to this
            this.groupNames = new String[1 + this.subscriberGroups.length() + this.hasFreeDemo];
            // Example: two groups with hasFreeDemo 1 give length 4, laid out as all cameras, demo,
            // group 0, group 1; each group's count is the length of its "uidds" array.
            numberOfCameras2 = new int[1 + this.subscriberGroups.length() + this.hasFreeDemo];

            if (this.subscriberGroups != null && this.subscriberGroups.length() > 0) {
                for (int index = 0; index < this.subscriberGroups.length(); index++) {
                    JSONObject group = this.subscriberGroups.getJSONObject(index);

                    this.groupNames[this.hasFreeDemo + index + 1] = group.getString("name");

                    JSONArray uidds = group.getJSONArray("uidds");
                    numberOfCameras2[this.hasFreeDemo + index + 1] = uidds.length();
                }
            }

        } catch (Exception e) {
            // Any exception while reading the groups, such as a group lacking "name" or "uidds",
            // returns from onCreate before the adapter, the touch listener and the stored-user
            // restore are set up.
            e.getMessage();
            return;
        }

        // The group loop leaves slot 1 empty when hasFreeDemo is 1, and it is filled here.
        if (this.hasFreeDemo == 1) {
            this.groupNames[1] = PelvilorUtils.getTranslatedString(getBaseContext(), R.string.free_partner_demo);
            numberOfCameras2[1] = numberOfDemoCameras;
        }

        // this is always the first entry
        this.groupNames[0] = PelvilorUtils.getTranslatedString(getBaseContext(), R.string.all_cameras);
        numberOfCameras2[0] = numberOfAllCameras;

        UserGroupAdapter adapter = new UserGroupAdapter(this.groupNames, this.subscriberNames, numberOfCameras2, numberOfCameras);
        this.recyclerView.setAdapter(adapter);

        this.recyclerView.addOnItemTouchListener(
                new RecyclerTouchListener(getBaseContext(), this.recyclerView, new RecyclerTouchListener.ItemClickListener() {
                    @Override
                    public void onItemClick(final View view, final int position) {
                        view.setPressed(true);

                        // Click and long press behave the same, passing the adapter position to
                        // DeviceListLauncher.
                        DeviceListLauncher deviceListLauncher = new DeviceListLauncher(ActivitySelectUser.this, position);
                        deviceListLauncher.start();
                    }

                    @Override
                    public void onItemLongPress(final View view, final int position) {
                        view.setPressed(true);

                        DeviceListLauncher deviceListLauncher = new DeviceListLauncher(ActivitySelectUser.this, position);
                        deviceListLauncher.start();
                    }

                    @Override
                    public void onItemTouchDown(View view) {
                        // the previously assigned view, if any
                        View currentView = ActivitySelectUser.this.selectedView;
                        // Only one row stays pressed: the earlier one is released before this one
                        // is marked.
                        if (currentView != null) {
                            currentView.setPressed(false);
                        }

                        // assign this view so we can undo this action
                        view.setPressed(true);
                        ActivitySelectUser.this.selectedView = view;
                    }

                    @Override
                    public void onItemTouchUp(View view) {
                        // the previously assigned view, if any
                        View currentView = ActivitySelectUser.this.selectedView;
                        if (currentView != null) {
                            currentView.setPressed(false);
                        }
                        view.setPressed(false);

                        // Clearing selectedView leaves the next touch down nothing to release.
                        ActivitySelectUser.this.selectedView = null;
                    }
                })
        );

        // The value stored under "selectedUserId" is compared with each user's userToken; the
        // first match is launched by its index in subscribers.
        String lastSelectedUserToken = AccountManager.instance.prefs.getString("selectedUserId", null);
        if (lastSelectedUserToken != null) {
            // try to find this entry in the users list
            boolean found = false;

            for (int i = 0; i < this.subscribers.size(); i++) {
                if (((UserPreferences)this.subscribers.get(i)).userToken.equals(lastSelectedUserToken)) {
                    DeviceListLauncher deviceListLauncher = new DeviceListLauncher(this, i);
                    deviceListLauncher.start();
                    found = true;
                    break;
                }
            }

            if (!found) {
                // the stored user is gone; warn only when a push is pending
                if (ActivityMainActivity.pendingPushId != null) {
                    AnalyticsLogger.logPopupView("login_no_longer_valid_p");
                    String wrongAccountTitle = PelvilorUtils.getTranslatedString(this, R.string.error);
                    String wrongAccountMessage = PelvilorUtils.getTranslatedString(this, R.string.alert_for_different_user);
                    showErrorDialog(0, wrongAccountTitle, wrongAccountMessage);
                    // Clearing pendingPushId and handlingPush drops the pending push after the
                    // warning is shown.
                    ActivityMainActivity.pendingPushId = null;
                    ActivityMainActivity.handlingPush = false;
                }
            }
        }
    }
}
