/*
 * Inflates the enter-cloud-id layout without attaching it to the parent. It runs the button text,
 * label and input through MiscHelpers typeface calls and tints the search button holder.
 */
package melroTro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.core.MiscHelpers;
import app.mvp.ViewImpl;
import app.pelvilor.util.PelvilorUtils;

public final class MelroTroViewBuilder extends ViewImpl {
    @Override
    public final View inflateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.fragment_na_enter_cloud_id, viewGroup, false);
        ((EditText) MiscHelpers.applyTypefaceAndFind(2, (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) inflate.findViewById(R.id.searchButtonText), inflate, R.id.melroTroText), inflate, R.id.melroTro)).setTypeface(PelvilorUtils.getTypefaceByIndex(1));
        PelvilorUtils.applyThemeTint((ViewGroup) inflate.findViewById(R.id.searchButtonHolder), 0);
        return inflate;
    }
}
