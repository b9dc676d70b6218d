/*
 * Scroll listener for an endless list: once the last visible row comes within ten of the item
 * count it runs the load-more action on the UI thread, then waits until the count grows before
 * asking again.
 */
package app.core2;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

public final class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    public final Activity activity;
    public final Runnable loadMoreAction;
    public final RecyclerView.LayoutManager layoutManager;
    public final int visibleThreshold = 10;
    public int previousTotal = 0;
    public boolean loading = true;
    public boolean loadEnabled = true;

    public LoadMoreScrollListener(ActivityCoverFlowStream activity, ActivityCoverFlowStream.LoadMoreRunnable loadMoreAction, LinearLayoutManager linearLayoutManager) {
        this.activity = activity;
        this.loadMoreAction = loadMoreAction;
        this.layoutManager = linearLayoutManager;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        int itemCount = this.layoutManager.getItemCount();
        int lastVisible = ((LinearLayoutManager) this.layoutManager).findLastVisibleItemPosition();
        // A shrinking count means the list was reset; an empty list goes back to waiting so the
        // next growth is taken as a finished load.
        if (itemCount < this.previousTotal) {
            this.previousTotal = itemCount;
            if (itemCount == 0) {
                this.loading = true;
            }
        }
        if (this.loading && itemCount > this.previousTotal) {
            this.loading = false;
            this.previousTotal = itemCount;
        }
        // Example: 30 items with row 21 last visible gives 31 > 30, so a load is requested;
        // loading is set even when loadEnabled is false, so nothing fires again until the count
        // grows.
        if (!this.loading && lastVisible + this.visibleThreshold > itemCount) {
            if (this.loadEnabled) {
                this.activity.runOnUiThread(this.loadMoreAction);
            }
            this.loading = true;
        }
    }
}
