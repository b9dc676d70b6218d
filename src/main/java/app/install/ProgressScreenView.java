/*
 * Inflates the progress screen layout, runs its text views through MiscHelpers and styles the
 * progress bar. It can also reveal the default-settings warning with given text.
 */
package app.install;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.core.MiscHelpers;

import app.pelvilor.util.PelvilorUtils;

import app.mvp.ViewImpl;

public final class ProgressScreenView extends ViewImpl {
    @Override
    public final View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_na_progress_screen, container, false);
        // Each applyTypefaceAndFind call gets the view returned by the call nested inside it, plus
        // the root and an id, and its result is cast for the next call. The chain starts from
        // hintText, progressText appears twice, and the outermost result is cast to the progress
        // bar.
        ProgressBar progressBar = (ProgressBar) MiscHelpers.applyTypefaceAndFind(1, (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) MiscHelpers.applyTypefaceAndFind(2, (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) MiscHelpers.applyTypefaceAndFind(2, (TextView) view.findViewById(R.id.hintText), view, R.id.progressText), view, R.id.continueButtonText), view, R.id.progressText), view, R.id.status), view, R.id.note), view, R.id.defaultSettingsText), view, R.id.progressBar);
        PelvilorUtils.styleProgressBar(progressBar);
        return view;
    }
    /**
     * rootView must already be set. The container is shown first, then the text of its nested
     * defaultSettingsText is replaced.
     */
    public final void showDefaultSettingsWarning(String text) {
        this.rootView.findViewById(R.id.default_settings_warning).setVisibility(View.VISIBLE);

        TextView textView = (TextView) this.rootView.findViewById(R.id.default_settings_warning).findViewById(R.id.defaultSettingsText);
        textView.setText(text);
    }
}
