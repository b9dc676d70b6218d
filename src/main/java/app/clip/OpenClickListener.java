/*
 * Opens the stream screen for the row's device when it is clicked. The device is handed over
 * through the static BaseActivity.selectedDevice before the activity starts. Clicks are ignored in
 * edit mode, and a pending skipClick swallows exactly one click and is then cleared.
 */
package app.clip;

import android.content.Intent;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.DeleteDeviceHolder;

import app.core2.CameraDevice;
import app.ui.handlers.BaseActivity;

public final class OpenClickListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;
    public final CameraDevice device;

    public OpenClickListener(DeviceListAdapter adapter, CameraDevice device) {
        this.adapter = adapter;
        this.device = device;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DeviceListAdapter.Callback callback = adapter.callback;
        if (callback != null) {
            ActivityDeviceList activityDeviceList = ((DeleteDeviceHolder) callback).activity;
            String str = activityDeviceList.deviceUid;
            if (!activityDeviceList.editMode && !activityDeviceList.skipClick) {
                // Must be set before startActivity so that the new screen finds this device.
                BaseActivity.selectedDevice = device;
                activityDeviceList.startActivity(new Intent(activityDeviceList, ActivityCoverFlowStream.class));
            }
            // Runs after the check above, so the click that saw skipClick is the one ignored.
            if (activityDeviceList.skipClick) {
                activityDeviceList.skipClick = false;
            }
        }
    }
}
