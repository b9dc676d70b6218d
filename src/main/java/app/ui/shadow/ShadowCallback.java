package app.ui.shadow;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.Scheduling.DaySchedulingActivity;

import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import app.dvr.setup.AddDvrFragment;
import app.dvr.setup.AddDvrLayoutFactory;

import app.evvinor.fragments.InstallationProgressFragment;
import app.scheduling.DayScheduleAdapter;

/**
 * A UI update posted from a background thread; kind picks the screen and what is shown.
 * Kind 4: a camera's event went away on ActivityDeviceList. Kind 5: an installation status line on InstallationProgressFragment. Kind 8: the day-by-day
 * schedule list on DaySchedulingActivity. Kinds 3 and 6: the trimmed IP address and port written back
 * into AddDvrFragment's fields.
 */
public final class ShadowCallback implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public ShadowCallback(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                ((TextView) ((AddDvrLayoutFactory) ((AddDvrFragment) this.target).view).rootView.findViewById(R.id.ipAddressEditText)).setText((String) this.value);
                return;
            case 6:
                ((TextView) ((AddDvrLayoutFactory) ((AddDvrFragment) this.target).view).rootView.findViewById(R.id.portEditText)).setText((String) this.value);
                return;
            case 4:
                // an event of a camera went away: the device list redraws its cells
                ((ActivityDeviceList) this.target).deviceAdapter.notifyDataSetChanged();
                return;
            case 5:
                ((InstallationProgressFragment) this.target).statusText.setText((String) this.value);
                return;
            case 8:
            default:
                DaySchedulingActivity activity = (DaySchedulingActivity) this.target;
                activity.listView.setAdapter(new DayScheduleAdapter((HashMap) this.value));
                return;
        }
    }
}
