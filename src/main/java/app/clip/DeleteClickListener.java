/*
 * Delete action for one device row. On click, it takes the device at the stored position from the
 * adapter's filtered list, read at click time rather than at bind time. A device that does not
 * belong to the current user goes straight to onDeviceAction. For the user's own device, a
 * hide-or-delete dialog opens whose confirmation is handled by DeleteConfirmCallback.
 */
package app.clip;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.DeleteConfirmCallback;
import com.pelvilor.manythingviewer.Activities.DeleteDeviceHolder;
import com.pelvilor.manythingviewer.R;

import app.core2.CameraDevice;
import app.pelvilor.util.PelvilorUtils;

public final class DeleteClickListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;
    public final int position;

    public DeleteClickListener(DeviceListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DeviceListAdapter adapter = this.adapter;
        DeviceListAdapter.Callback callback = adapter.callback;
        if (callback != null) {
            CameraDevice lastStartDate = adapter.getFilteredDevices().get(this.position);
            // The adapter callback must be a DeleteDeviceHolder, because its activity field is
            // needed to show the dialog.
            DeleteDeviceHolder deleteDeviceHolder = (DeleteDeviceHolder) callback;
            if (!lastStartDate.belongsToCurrentUser()) {
                deleteDeviceHolder.onDeviceAction(lastStartDate);
                return;
            }
            ActivityDeviceList activityDeviceList = deleteDeviceHolder.activity;
            // The prompt uses dialog id 29, and the chosen device travels with the confirmation
            // callback.
            activityDeviceList.showDialog("", PelvilorUtils.getTranslatedString(activityDeviceList.getBaseContext(), R.string.hide_or_delete_camera), 29, new DeleteConfirmCallback(deleteDeviceHolder, lastStartDate));
        }
    }
}
