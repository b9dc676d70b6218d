/*
 * Renders each BritetorItem as a list row showing its value, its count and a thumb icon for its
 * filter state. The constructor's list is kept in a field and also handed to the ArrayAdapter
 * superclass, so both read the same list. A row view passed in as convertView is reused, and a new
 * one is inflated otherwise.
 */
package britetor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.R;

import java.util.List;

public final class BritetorAdapter extends ArrayAdapter<BritetorItem>  {
    public final List<BritetorItem> items;
    public final Context context;
    public BritetorAdapter(List<BritetorItem> items, Context context) {
        super(context, R.layout.layout_britetor_element, items);
        this.items = items;
        this.context = context;
    }
    @Override
    public final int getItemViewType(int pos) {
        items.get(pos);
        return 0;
    }
    @Override
    public final View getView(int pos, View convertView, ViewGroup parent) {
        getItemViewType(pos);
        // A reused row keeps whatever the previous item set, so the text, typeface and icon are
        // all set again below on every call.
        if(convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_britetor_element, null);
        }
        BritetorItem britetorItem = items.get(pos);
        TextView label = convertView.findViewById(R.id.label);
        // Shows the value and then the count, so value "red" with count 3 gives "red (3)".
        label.setText(String.format("%s (%s)", britetorItem.getValue(), britetorItem.count));
        label.setTextColor(0xFF000000);

        if(britetorItem.getType().equals("label")) {
            label.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
        } else {
            label.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        }

        // State 0 hides the icon, 1 shows thumb_up, 2 shows thumb_down, and any other value hides
        // it again. INVISIBLE keeps the icon's space in the layout.
        if(britetorItem.getState() == 0) {
            convertView.findViewById(R.id.britetorIcon).setVisibility(View.INVISIBLE);
        } else {
            convertView.findViewById(R.id.britetorIcon).setVisibility(View.VISIBLE);
            if(britetorItem.getState() == 2) {
                ((ImageView) convertView.findViewById(R.id.britetorIcon)).setImageResource(R.drawable.thumb_down);
            } else if(britetorItem.getState() == 1) {
                ((ImageView) convertView.findViewById(R.id.britetorIcon)).setImageResource(R.drawable.thumb_up);
            } else {
                convertView.findViewById(R.id.britetorIcon).setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }
    @Override
    public final int getViewTypeCount() {
        return 2;
    }
}
