/*
 * Inflates the wrong-account layout, passes its text views through
 * MiscHelpers.applyTypefaceAndFind in a chain, and tints the retry button holder before returning
 * the root view.
 */
package ui.wrongaccount;

import app.core.MiscHelpers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.pelvilor.util.PelvilorUtils;

import app.mvp.ViewImpl;

public final class WrongAccountViewFactory extends ViewImpl {
    @Override
    public final View inflateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // false leaves attaching to the caller, which receives the returned view.
        View view = layoutInflater.inflate(R.layout.fragment_na_ca_wrong_account, viewGroup, false);
        TextView textView = (TextView) view.findViewById(R.id.retryButtonText);
        TextView notFoundText = (TextView) MiscHelpers.applyTypefaceAndFind(1, textView, view, R.id.notFoundText);
        // The last chained call's result is cast to ViewGroup, so the view it returns must be one.
        PelvilorUtils.applyThemeTint((ViewGroup) MiscHelpers.applyTypefaceAndFind(1, notFoundText, view, R.id.retryButtonHolder), 0);
        return view;
    }
}
