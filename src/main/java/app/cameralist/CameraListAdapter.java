/*
 * Shows a list of brand names, one string per row. Each row is a TextView from the brand-item
 * layout, set in the typeface at index 0.
 */
package app.cameralist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import app.pelvilor.util.PelvilorUtils;

public final class CameraListAdapter extends ArrayAdapter<String> {

    public final Context context;
    public final ArrayList<String> brands;

    public CameraListAdapter(final Context context, final ArrayList<String> brands) {
        super(context, 0, brands);

        this.context = context;
        this.brands = brands;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list passes one and inflates only otherwise. Inflating
        // with attachToRoot false leaves attaching the row to the list.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(R.layout.layout_compatible_brand_item, parent, false);
        }

        final TextView brandText = convertView.findViewById(R.id.brandText);

        // brand name
        final String brandName = brands.get(position);

        brandText.setText(brandName);

        brandText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));

        return convertView;
    }
}
