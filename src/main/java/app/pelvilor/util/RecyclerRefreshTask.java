/*
 * Runnable that refreshes a RecyclerView after its data changes. It copies newItems into items in
 * place, notifies the adapter and requests a new layout.
 */
package app.pelvilor.util;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;


public final class RecyclerRefreshTask implements Runnable {

    public final RecyclerView.Adapter adapter;
    public final RecyclerView recyclerView;
    public final ArrayList items;
    public final ArrayList newItems;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RecyclerRefreshTask(ArrayList items, ArrayList newItems, RecyclerView.Adapter adapter, RecyclerView recyclerView) {
        this.items = items;
        this.newItems = newItems;
        this.adapter = adapter;
        this.recyclerView = recyclerView;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void run() {
        ArrayList items = this.items;
        // If either list is null the copy is skipped but the refresh still runs; a failed copy
        // returns before notifying.
        if (items != null && this.newItems != null) {
            try {
                items.clear();
                items.addAll(this.newItems);
            } catch (Exception e) {
                e.toString();
                return;
            }
        }

        // Notify and layout share one try block, so an exception from notifyDataSetChanged also
        // skips forceLayout.
        try {
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
            if (this.recyclerView != null) {
                this.recyclerView.forceLayout();
            }
        } catch (Exception e) {
            e.toString();
        }
    }
}
