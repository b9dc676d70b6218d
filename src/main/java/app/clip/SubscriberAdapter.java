/*
 * Binds an array of subscriber names to RecyclerView rows, one row per element, each inflated from
 * a subscriber layout whose name view uses typeface index 2.
 */
package app.clip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pelvilor.util.PelvilorUtils;
import com.pelvilor.manythingviewer.R;

public final class SubscriberAdapter extends RecyclerView.Adapter {
    public final String[] subscriberNames;

    public static final class SubscriberViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;

        public SubscriberViewHolder(View itemView) {
            super(itemView);
            nameView = this.itemView.findViewById(R.id.subscriberNameTextView);
            nameView.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
        }
    }

    public SubscriberAdapter(String[] subscriberNames) {
        this.subscriberNames = subscriberNames;
    }

    @Override
    public int getItemCount() {
        // The count follows the array, so an empty array gives no rows; the array is held by
        // reference, so changes to it appear only after the adapter is notified.
        return subscriberNames.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns SubscriberViewHolder.
        SubscriberViewHolder cast = (SubscriberViewHolder) holder;
        String name = subscriberNames[position];
        cast.nameView.setText(name);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_subscriber_item, parent, false);
        return new SubscriberViewHolder(v);
    }
}
