package handlers;

import android.widget.EditText;

import com.pelvilor.manythingviewer.Activities.ActivityCameraTags;
import com.pelvilor.manythingviewer.R;

import org.json.JSONException;

import app.core2.InfoDialogFragment;
import app.ui.handlers.BaseActivity;

/**
 * Answer of the camera tag name dialog (showTagEditor): on OK (0) the entered name becomes a new
 * tag (index 0) or replaces the tag at the list position (the list's row 0 is its header); the
 * list is reloaded and the change is sent to the server. An empty name changes nothing.
 */
public final class TagEditCallback implements InfoDialogFragment.DialogListener {
    public final ActivityCameraTags activity;
    public final int index;

    public TagEditCallback(ActivityCameraTags activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClosed(int result) {
        if (result != 0 || activity.dialog == null || activity.dialog.contentView == null) {
            return;
        }
        EditText input = activity.dialog.contentView.findViewById(R.id.edit_name);
        String name = input != null ? input.getText().toString().trim() : "";
        if (name.isEmpty()) {
            return;
        }
        try {
            if (index > 0) {
                BaseActivity.selectedDevice.motionZones.put(index - 1, name);
            } else {
                BaseActivity.selectedDevice.motionZones.put(name);
            }
        } catch (JSONException e) {
            e.getMessage();
            return;
        }
        activity.tagAdapter.loadTags(BaseActivity.selectedDevice.motionZones);
        activity.tagAdapter.notifyDataSetChanged();
        ActivityCameraTags.uploadTagChanges(activity);
    }

    @Override
    public final void onShown() {
    }
}
