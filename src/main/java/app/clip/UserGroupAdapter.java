/*
 * Lays out two grouped sections in a RecyclerView from parallel arrays: a camera-group header and
 * one row per camera group, then, when allowed, a users header and one row per user. Position
 * decides everything. getItemViewType marks headers at 0 and at cameraNames.length + 1, and
 * onBindViewHolder turns a row position back into an array index by removing the header offsets.
 * Each count array must be at least as long as its name array, since a row indexes both with the
 * same value.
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

public final class UserGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Parallel pairs: cameraNames[i] goes with cameraCounts[i], and userNames[i] goes with
     * userCounts[i]; all four arrays are held by reference.
     */
    public final String[] cameraNames;
    public final String[] userNames;
    public final int[] cameraCounts;
    public final int[] userCounts;

    public static final class GroupHeaderHolder extends RecyclerView.ViewHolder {
        public final LinearLayout rootView;
        public final TextView titleView;
        public final TextView subtitleView;
        public final ImageView iconView;

        public GroupHeaderHolder(View itemView) {
            super(itemView);
            rootView = this.itemView.findViewById(R.id.headerLinearLayout);
            titleView = this.itemView.findViewById(R.id.headerTextView);
            subtitleView = this.itemView.findViewById(R.id.subheaderTextView);
            iconView = this.itemView.findViewById(R.id.headerImageView);
            titleView.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
            subtitleView.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        }
    }

    public static final class UserItemHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView detailView;

        public UserItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.userNameTextView);
            detailView = itemView.findViewById(R.id.secondaryTextView);
            nameView.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
            detailView.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        }
    }

    public UserGroupAdapter(
            String[] cameraNames,
            String[] userNames,
            int[] cameraCounts,
            int[] userCounts) {
        this.cameraNames = cameraNames;
        this.userNames = userNames;
        this.cameraCounts = cameraCounts;
        this.userCounts = userCounts;
    }

    @Override
    public int getItemCount() {
        // The user section is added only when there is more than one user name and isDemoSession() is
        // false. Example: 3 cameras and 2 users give 3 + 2 + 2 = 7 rows; otherwise 3 + 1 = 4.
        return (userNames.length > 1) && !PelvilorUtils.isDemoSession()
                ? cameraNames.length + userNames.length + 2
                : cameraNames.length + 1;
    }

    // Headers sit at the top and directly after the camera group rows
    @Override
    public int getItemViewType(int position) {
        // With 3 cameras, positions 0 and 4 are headers; when the user section is hidden the count
        // stops at position 3, so position 4 is never requested.
        return position == 0 || position == cameraNames.length + 1
                ? 0
                : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch(holder.getItemViewType()) {
            case 0:
                GroupHeaderHolder headHolder = (GroupHeaderHolder) holder;
                // Both headers take the account accent colour, and Color.parseColor throws
                // IllegalArgumentException on a string it cannot parse.
                int groupListColor = Color.parseColor(AccountManager.instance.accentColour);
                headHolder.rootView.setBackgroundColor(groupListColor);
                if(position == 0) {
                    // Passing resource ids makes setText resolve through the view's own resources,
                    // not through getTranslatedString as the rows below do.
                    headHolder.titleView.setText(R.string.camera_group);
                    headHolder.subtitleView.setText(R.string.create_groups_web_browser);
                }
                else {
                    headHolder.titleView.setText(R.string.users);
                    headHolder.subtitleView.setText(R.string.accounts_access_additional_user);
                    headHolder.iconView.setImageResource(R.drawable.users_icon);
                }
                break;
            case 1:
                UserItemHolder cell = (UserItemHolder) holder;
                // Positions 1 to cameraNames.length are camera rows, shifted by one for the top
                // header.
                if(position <= cameraNames.length) {
                    String title = cameraNames[position - 1];
                    cell.nameView.setText(title);
                    // The detail reads as the translated cameras_ text, a space, then that group's
                    // count.
                    cell.detailView.setText(String.format("%s %s", PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.cameras_), cameraCounts[position - 1]));
                }
                else {
                    // User rows skip both headers: with 3 cameras, position 5 gives 5 - 1 - 3 - 1
                    // = 0, the first user, and position 6 gives the second.
                    String subtitle = userNames[position - 1 - cameraNames.length - 1];
                    cell.nameView.setText(subtitle);
                    // User rows reuse the cameras_ label, paired with that user's entry in
                    // userCounts.
                    cell.detailView.setText(String.format("%s %s", PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.cameras_), userCounts[position - 1 - cameraNames.length - 1]));
                }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both headers share one layout and holder, and every other type uses the user-item
        // layout.
        if(viewType== 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_item_header, parent, false);
            return new GroupHeaderHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_item, parent, false);
        return new UserItemHolder(v);
    }
}
