/*
 * Runnable that refreshes a ListView after its data changes. It copies newItems into items in
 * place, notifies the adapter, then selects the first row and lays the list out again. An
 * exception in the copy or notify stage ends the run before the later stages.
 */
package app.pelvilor.util;

import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public final class ListRefreshTask implements Runnable {
    public final BaseAdapter adapter;
    public final ListView listView;
    public final ArrayList items;
    public final ArrayList newItems;
    public final int scrollPosition;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public ListRefreshTask(ArrayList items, ArrayList newItems, BaseAdapter baseAdapter, ListView listView) {
        this.items = items;
        this.newItems = newItems;
        this.adapter = baseAdapter;
        this.listView = listView;
        // Always 0, so run always selects the first row.
        this.scrollPosition = 0;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override // java.lang.Runnable
    public void run() {
        ArrayList items = this.items;
        if (items != null && this.newItems != null) {
            try {
                // items is cleared rather than replaced, so anything holding this list object sees
                // the new contents. If items and newItems are the same list, clear empties it
                // before the copy.
                items.clear();
                items.addAll(this.newItems);
            } catch (Exception e) {
                e.toString();
                return;
            }
        }
        try {
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        } catch (Exception e2) {
            e2.toString();
            return;
        }
        // A null listView skips only the selection and layout stage; the copy and notify have
        // already run.
        if (this.listView == null) {
            return;
        }
        try {
            this.listView.setSelection(this.scrollPosition);
            this.listView.invalidateViews();
            this.listView.forceLayout();
        } catch (Exception e3) {
            e3.toString();
        }
    }
}
