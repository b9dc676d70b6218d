package app.ui.handlers;

import androidx.recyclerview.widget.GridLayoutManager;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;

/**
 * Span sizes of the device list's grid: the footer row (view type 1) takes the whole row, every
 * camera cell one column.
 */
public final class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final ActivityDeviceList activity;
    public final GridLayoutManager layoutManager;

    public GridSpanSizeLookup(ActivityDeviceList activity, GridLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public final int getSpanSize(int position) {
        return activity.deviceAdapter.getItemViewType(position) == 1 ? layoutManager.getSpanCount() : 1;
    }
}
