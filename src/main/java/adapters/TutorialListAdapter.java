package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.pelvilor.util.PelvilorUtils;

/**
 * Rows of the support screen's tutorial list: one label per row, in the same row layout as the
 * other option lists (label and arrow); the screen's item listener acts on the tapped position.
 */
public final class TutorialListAdapter extends ArrayAdapter<String> {
    public final Context context;
    public final String[] labels;

    public TutorialListAdapter(Context context, String[] labels) {
        super(context, 0, labels);
        this.context = context;
        this.labels = labels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_custom_list_item, parent, false);
            TextView label = convertView.findViewById(R.id.textView1);
            label.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
            label.setTextColor(context.getResources().getColor(R.color.pelvilor_dark_grey));
            ((ImageView) convertView.findViewById(R.id.imageView1)).setImageResource(R.drawable.black_arrow);
            convertView.findViewById(R.id.whatsNewLayout).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.textView1)).setText(labels[position]);
        return convertView;
    }
}
