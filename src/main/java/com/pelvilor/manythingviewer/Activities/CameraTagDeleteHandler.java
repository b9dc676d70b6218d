/*
 * Handles a swipe-button tap on a camera tag row. Demo accounts get the demo message, and full
 * accounts open the tag editor for that row's position. Any exception, including one from the
 * account lookup, is dropped.
 */
package com.pelvilor.manythingviewer.Activities;

import app.core2.SwipeActionHelper;
import app.pelvilor.util.PelvilorUtils;
import account.Account;
import config.AppConfig;

public final class CameraTagDeleteHandler implements SwipeActionHelper.SwipeButtonListener {
    public final ActivityCameraTags.CameraTagsHolder tagsHolder;

    public CameraTagDeleteHandler(ActivityCameraTags.CameraTagsHolder tagsHolder) {
        this.tagsHolder = tagsHolder;
    }

    @Override
    public final void onClick(int position) {
        try {
            boolean fullAccount = ((Account) AppConfig.getAccount()).isFullAccount();
            ActivityCameraTags.CameraTagsHolder tagsHolder = this.tagsHolder;
            if (!fullAccount) {
                PelvilorUtils.showDemoAccountMessage(tagsHolder.activity);
            } else {
                ActivityCameraTags.showTagEditor(tagsHolder.activity, position);
            }
        } catch (Exception e) {
        }

    }
}
