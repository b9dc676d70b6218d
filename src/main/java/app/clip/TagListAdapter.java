/*
 * Shows a header row followed by one row per tag string in a RecyclerView. Position 0 is view type
 * 0 and is bound as a header tinted with the account accent colour, with a subtitle that depends
 * on showCreateHint. Every later position is type 2 and maps to tags[position - 1]. loadTags fills
 * the array from JSON and must run before the list asks for a count, since getItemCount reads
 * tags.length.
 */
package app.clip;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pelvilor.util.PelvilorUtils;
import app.core2.AccountManager;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import org.json.JSONArray;

public final class TagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public String[] tags;

    public static final class TagViewHolder extends RecyclerView.ViewHolder {
        public final TextView tagView;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagView = this.itemView.findViewById(R.id.tagTextView);
            tagView.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
        }
    }

    public static final class TagHeaderHolder extends RecyclerView.ViewHolder {
        public final LinearLayout rootView;
        public final TextView titleView;
        public final TextView subtitleView;
        public final ImageView iconView;

        public TagHeaderHolder(View itemView) {
            super(itemView);
            rootView = this.itemView.findViewById(R.id.headerLinearLayout);
            titleView = this.itemView.findViewById(R.id.headerTextView);
            subtitleView = this.itemView.findViewById(R.id.subheaderTextView);
            iconView = this.itemView.findViewById(R.id.headerImageView);
            titleView.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
            subtitleView.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        }
    }

    /**
     * Replaces tags with a new array sized to the JSON array and copies each element in order; any
     * exception is swallowed, so slots after a failed element stay null.
     */
    public void loadTags(JSONArray parsedArr) {
        try {
            tags = new String[parsedArr.length()];
            for (int i = 0; i < parsedArr.length(); i++) {
                final String tag = parsedArr.getString(i);
                tags[i] = tag;
            }
        }  catch (Exception e) {}
    }

    /**
     * Chooses the header subtitle: the create-a-tag hint when true, otherwise the tag-list
     * description. It is read only when the header is bound, so a change shows after a rebind.
     */
    public boolean showCreateHint;

    @Override
    public int getItemCount() {
        // One extra row is added for the header, so 3 tags give 4 rows.
        return tags.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) return 0;
        else return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch(holder.getItemViewType()) {
            case 0:
                TagHeaderHolder headHolder = (TagHeaderHolder) holder;
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so the accent colour must be a valid colour string.
                int tagListColor = Color.parseColor(AccountManager.instance.accentColour);
                headHolder.rootView.setBackgroundColor(tagListColor);
                String tagHeading = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.camera_tags);
                headHolder.titleView.setText(tagHeading);
                if(showCreateHint) headHolder.subtitleView.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.tap_plus_create_tag));
                else headHolder.subtitleView.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.list_of_tags_camera));
                headHolder.iconView.setImageResource(R.drawable.tag_icon);
                break;
            case 2:
                TagViewHolder cell = (TagViewHolder) holder;
                if(position <= tags.length + 1) {
                    // The index is offset by one for the header: position 1 shows tags[0] and
                    // position 3 shows tags[2].
                    String tag = tags[position - 1];
                    cell.tagView.setText(tag);
                }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets the shared header layout; any other type, here only 2, gets the tag row
        // layout.
        if(viewType== 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_item_header, parent, false);
            return new TagHeaderHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tag_item, parent, false);
        return new TagViewHolder(v);
    }
}
