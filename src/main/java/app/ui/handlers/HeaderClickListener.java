package app.ui.handlers;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;

import app.header.HeaderBar;

/**
 * The device list header's right icon: each tap moves to the next view mode (list, grid, tiles,
 * then list again); the icon shown by applyViewMode is the one of the next mode.
 */
public final class HeaderClickListener implements HeaderBar.RightListener {
    public final ActivityDeviceList activity;

    public HeaderClickListener(ActivityDeviceList activity) {
        this.activity = activity;
    }

    @Override
    public final void onRightClick() {
        activity.applyViewMode((activity.viewMode + 1) % 3);
    }
}
