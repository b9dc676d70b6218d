/*
 * Long-pressing a device row toggles edit mode on the device list activity. It copies the new
 * state to the adapter and to the drag-and-drop managers stored in the tags of both panels, then
 * refreshes the screen. Leaving edit mode also sets skipClick, which OpenClickListener consumes.
 */
package app.clip;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.DeleteDeviceHolder;

import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

public final class EditModeLongClickListener implements View.OnLongClickListener {
    public final DeviceListAdapter adapter;

    public EditModeLongClickListener(DeviceListAdapter adapter, CameraDevice device) {
        this.adapter = adapter;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        DeviceListAdapter.Callback callback = adapter.callback;
        if (callback != null) {
            ActivityDeviceList activityDeviceList = ((DeleteDeviceHolder) callback).activity;
            activityDeviceList.editMode = !activityDeviceList.editMode;
            if (!activityDeviceList.editMode) {
                // Returning false below lets Android still deliver a click when the long press is
                // released. The flag makes OpenClickListener ignore that one click instead of
                // opening the device.
                activityDeviceList.skipClick = true;
            }
            if (activityDeviceList.editMode) {
                AnalyticsLogger.logEvent("device_cells_edit_start", null);
            }
            // Drag starts on touch only while edit mode is on, in both panels.
            activityDeviceList.deviceAdapter.editMode = activityDeviceList.editMode;
            ((RecyclerViewDragDropManager) activityDeviceList.leftPanel.getTag()).setInitiateOnTouch(activityDeviceList.editMode);
            ((RecyclerViewDragDropManager) activityDeviceList.rightPanel.getTag()).setInitiateOnTouch(activityDeviceList.editMode);
            activityDeviceList.refreshEditMode();
        }
        return false;
    }
}
