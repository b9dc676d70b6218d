/*
 * Binds parallel arrays of names and detail strings to two-line RecyclerView rows, one row per
 * name.
 */
package app.clip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pelvilor.util.PelvilorUtils;
import com.pelvilor.manythingviewer.R;

public final class UserListAdapter extends RecyclerView.Adapter {
    /**
     * details[i] describes names[i]; details must be at least as long as names, because the count
     * comes from names alone.
     */
    public final String[] names;
    public final String[] details;

    public static final class UserRowHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView detailView;

        public UserRowHolder(View itemView) {
            super(itemView);
            nameView = this.itemView.findViewById(R.id.userNameTextView);
            detailView = this.itemView.findViewById(R.id.secondaryTextView);
            nameView.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
            detailView.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        }
    }

    public UserListAdapter(String[] names, String details[]) {
        this.names = names;
        this.details = details;
    }

    @Override
    public int getItemCount() {
        // An empty names array gives an empty list.
        return names.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        UserRowHolder cast = (UserRowHolder) holder;

        String name = names[position];
        cast.nameView.setText(name);

        // Formatting with "%s" turns a null detail into the text "null" rather than failing.
        String detailLine = String.format("%s", details[position]);
        cast.detailView.setText(detailLine);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one view type exists, so every holder is a UserRowHolder and the cast in
        // onBindViewHolder holds.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_item, parent, false);
        return new UserRowHolder(v);
    }
}
