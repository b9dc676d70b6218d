/*
 * Inflates the not-found layout and styles its headings, cloud ID field and search button;
 * onViewReady later fills these same views by id.
 */
package app.galsaria;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.core.MiscHelpers;
import app.pelvilor.util.PelvilorUtils;

import app.mvp.ViewImpl;

public final class CloudIdNotFoundViewFactory extends ViewImpl {
    @Override
    public final View inflateView(LayoutInflater layoutInflater, ViewGroup container) {
        // attachToRoot is false, so container only supplies layout parameters and the view is
        // returned unattached.
        View inflatedView = layoutInflater.inflate(R.layout.fragment_na_ca_not_found, container, false);
        // The inner call runs first on notFoundTopText with index 2, and its result is used as
        // notFoundText for the outer call with index 1, whose result is cast to the cloud ID
        // EditText.
        EditText cloudIdField = (EditText) MiscHelpers.applyTypefaceAndFind(1, (TextView) MiscHelpers.applyTypefaceAndFind(2, (TextView) inflatedView.findViewById(R.id.notFoundTopText), inflatedView, R.id.notFoundText), inflatedView, R.id.melroTro);
        cloudIdField.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
        ViewGroup customButtonFrame = (ViewGroup) MiscHelpers.applyTypefaceAndFind(1, (TextView) inflatedView.findViewById(R.id.searchButtonText), inflatedView, R.id.searchButtonHolder);
        PelvilorUtils.applyThemeTint(customButtonFrame, 0);
        return inflatedView;
    }
}
