/*
 * Turns a list of labelled actions into AdapterView rows, and a click on a row tints it and runs
 * the item's Runnable. getView inflates and styles a row once, keeps its child views in an
 * ItemViewHolder stored as the view's tag, and rebinds the label on each call. The row labelled
 * with the translated what's-new text also drives a badge, which is shown only when reading a
 * fixed app-private file yields no text.
 */
package app.clip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.pelvilor.util.PelvilorUtils;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class CustomListAdapter extends BaseAdapter {
    /**
     * Backing rows in display order; position indexes straight into it, so getCount, getItem and
     * the click handler all read the same list.
     */
    public final ArrayList<ListItem> items;

    public final Activity activity;
    /**
     * Holder last bound to the what's-new row, kept across getView calls so its badge can be
     * hidden on later binds; it stays null until that row is first bound.
     */
    public ItemViewHolder lastWhatsNewHolder;
    public final LayoutInflater inflater;
    /**
     * Fetched once per adapter and applied to each newly inflated row's label.
     */
    public final Typeface typeface = PelvilorUtils.getTypefaceByIndex(1);

    public static final class ListItem {
        public final String label;
        public final Runnable action;

        public ListItem(Runnable action, String label) {
            this.label = label;
            this.action = action;
        }
    }

    public CustomListAdapter(Activity activity, ArrayList<ListItem> items) {
        this.items = items;
        this.activity = activity;
        this.lastWhatsNewHolder = null;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if rows before it are added or
        // removed.
        return position;
    }

    // Create a view for each item referenced in the ArrayList items
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        // A fresh row is inflated and styled once, and recycled rows skip this and recover their
        // holder from the tag, so styling set here carries over to every reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_custom_list_item, null);
            viewHolder = new ItemViewHolder();
            viewHolder.rowBackground = convertView.findViewById(R.id.background);
            viewHolder.nameView = convertView.findViewById(R.id.textView1);
            viewHolder.nameView.setTypeface(typeface);
            viewHolder.arrowView = convertView.findViewById(R.id.imageView1);
            viewHolder.whatsNewView = convertView.findViewById(R.id.whatsNewLayout);
            viewHolder.whatsNewView.setVisibility(View.GONE);

            viewHolder.rowBackground.setBackgroundColor(activity.getResources().getColor(R.color.pelvilor_grey_background));
            viewHolder.nameView.setTextColor(activity.getResources().getColor(R.color.pelvilor_dark_grey));
            viewHolder.arrowView.setImageResource(R.drawable.black_arrow);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ItemViewHolder) convertView.getTag();

        String label = items.get(position).label;
        viewHolder.nameView.setText(label);

        // Every bind first hides the badge on the remembered holder, and only the block below, run
        // for the what's-new row, can show it again.
        if(lastWhatsNewHolder != null && lastWhatsNewHolder.whatsNewView != null)
            lastWhatsNewHolder.whatsNewView.setVisibility(View.GONE);

        // The label is matched against the translated what's-new text, so the match follows the
        // app's current language.
        if(label.contentEquals(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.whats_new))) {
            lastWhatsNewHolder = viewHolder;
            String whatsNewDetails = "";
            try {
                Context context = PelvilorApplication.appContext;
                // A missing file throws FileNotFoundException, caught below, which leaves
                // whatsNewDetails empty and so shows the badge.
                InputStream inStream = context.openFileInput("whatsnew_12.5.5.dat");
                if (inStream != null) {
                    InputStreamReader inStreamReader = new InputStreamReader(inStream);
                    BufferedReader reader = new BufferedReader(inStreamReader);
                    StringBuilder strBuilder = new StringBuilder();
                    String thisLine = "";
                    // Each line is prefixed with a newline, so lines "a" and "b" give "\na\nb",
                    // while a file that exists but is empty gives "".
                    while ((thisLine = reader.readLine()) != null) {
                        strBuilder.append("\n");
                        strBuilder.append(thisLine);
                    }
                    inStream.close();
                    whatsNewDetails = strBuilder.toString();
                }
            } catch (FileNotFoundException e) {
                e.toString();
            } catch (IOException e) {
                e.toString();
            }
            // Empty text, from a missing, unreadable or empty file, shows the badge; any content
            // hides it.
            if(whatsNewDetails.contentEquals("")) {
                if(lastWhatsNewHolder != null && lastWhatsNewHolder.whatsNewView != null)
                    lastWhatsNewHolder.whatsNewView.setVisibility(View.VISIBLE);
            }
            else {
                if(lastWhatsNewHolder != null && lastWhatsNewHolder.whatsNewView != null)
                    lastWhatsNewHolder.whatsNewView.setVisibility(View.GONE);
            }
        }

        final View row = convertView;
        // The listener is replaced on each bind and captures that bind's position, so a recycled
        // row acts on the item it currently shows.
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CustomListAdapter.ListItem item = items.get(position);
                Runnable action = item.action;
                // The tint is a #AARRGGBB string, so it carries an alpha channel; it is applied
                // before the action runs and even when the action is null.
                row.setBackgroundColor(Color.parseColor("#4df3f3f3"));
                if(action != null) {
                    action.run();
                }
            }
        });

        return convertView;
    }

    public static final class ItemViewHolder {
        public RelativeLayout rowBackground;
        public TextView nameView;
        public ImageView arrowView;
        public FrameLayout whatsNewView;
    }
}
