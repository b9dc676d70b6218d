package app.ui.handlers;

import com.pelvilor.manythingviewer.Activities.ActivityCameraTags;

import app.core2.InfoDialogFragment;

/**
 * Answer of the "delete this tag?" dialog: on confirm (0) the tag at the list position (the list's
 * row 0 is its header) leaves the selected device's tags, the list is reloaded and the change is
 * sent to the server.
 */
public final class TagDeleteAction implements InfoDialogFragment.DialogListener {
    public final ActivityCameraTags activity;
    public final int position;

    public TagDeleteAction(ActivityCameraTags activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClosed(int result) {
        if (result == 0) {
            BaseActivity.selectedDevice.motionZones.remove(position - 1);
            activity.tagAdapter.loadTags(BaseActivity.selectedDevice.motionZones);
            activity.tagAdapter.notifyDataSetChanged();
            ActivityCameraTags.uploadTagChanges(activity);
        }
    }

    @Override
    public final void onShown() {
    }
}
