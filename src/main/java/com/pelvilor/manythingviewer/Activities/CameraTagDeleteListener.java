/*
 * Handles a swipe-button tap on a camera tag row by asking the user to confirm deleting that tag.
 * Demo accounts get the demo message instead. The confirmed work is left to TagDeleteAction.
 */
package com.pelvilor.manythingviewer.Activities;

import com.pelvilor.manythingviewer.R;

import app.core2.SwipeActionHelper;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.TagDeleteAction;
import account.Account;
import config.AppConfig;

public final class CameraTagDeleteListener implements SwipeActionHelper.SwipeButtonListener {
    public final ActivityCameraTags.CameraTagsHolder tagsHolder;

    public CameraTagDeleteListener(ActivityCameraTags.CameraTagsHolder tagsHolder) {
        this.tagsHolder = tagsHolder;
    }

    @Override
    public final void onClick(final int position) {
        if (!((Account) AppConfig.getAccount()).isFullAccount()) {
            ActivityCameraTags activity = this.tagsHolder.activity;
            PelvilorUtils.showDemoAccountMessage(activity);
        } else {
            final ActivityCameraTags activity = this.tagsHolder.activity;
            int index = ActivityCameraTags.initialIndex;
            final String tag;
            try {
                // List positions are one ahead of motionZones, so position 1 reads index 0. A
                // failed lookup, such as position 0 giving index -1, returns without a dialog.
                tag = activity.selectedDevice.motionZones.getString(position - 1);
            } catch (Exception ex) {
                ex.getMessage();
                return;
            }
            // The tag text becomes the dialog title, and TagDeleteAction receives the unshifted
            // list position.
            activity.showDialog(tag, PelvilorUtils.getTranslatedString(activity, R.string.delete_this_tag), 24, new TagDeleteAction(activity, position));
        }
    }
}
