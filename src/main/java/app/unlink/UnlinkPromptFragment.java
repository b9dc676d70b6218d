/*
 * Builds the unlink prompt view. It inflates the layout and passes each found text view into the
 * next applyTypefaceAndFind call, which yields the next view: top text, message, cloud id text,
 * then the continue label. It also underlines the translated unlink label and tints the continue
 * button holder. UnlinkStepFragment attaches the listeners and fills in the cloud id text
 * afterwards.
 */
package app.unlink;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.core.MiscHelpers;
import app.pelvilor.util.PelvilorUtils;
import app.mvp.ViewImpl;

public final class UnlinkPromptFragment extends ViewImpl {
    @Override
    public View inflateView(LayoutInflater layoutInflater, ViewGroup container) {
        // attachToRoot is false because the fragment machinery adds the returned view to its
        // container itself.
        View contentView = layoutInflater.inflate(R.layout.fragment_na_ca_discovered, container, false);
        TextView topText = (TextView) contentView.findViewById(R.id.topText);
        TextView messageText = (TextView) MiscHelpers.applyTypefaceAndFind(2, topText, contentView,
                com.google.android.material.R.id.message);
        // The cloud id text keeps its layout text, which is a format pattern that
        // UnlinkStepFragment later fills with the device name.
        TextView cloudIdText = (TextView) MiscHelpers.applyTypefaceAndFind(1, messageText, contentView, R.id.cloudidText);
        ((TextView) MiscHelpers.applyTypefaceAndFind(1, cloudIdText, contentView, R.id.continueButtonText))
                .setTypeface(PelvilorUtils.getTypefaceByIndex(1));
        String application = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_unlink);
        SpannableString spannableString = new SpannableString(application);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The span covers the whole string, from 0 up to its length, with flags 0; a 6-character
        // label is underlined from index 0 to 6.
        spannableString.setSpan(underlineSpan, 0, spannableString.length(), 0);
        TextView unlinkButtonText = (TextView) contentView.findViewById(R.id.unlinkButtonText);
        unlinkButtonText.setText(spannableString);
        // The continue button holder is cast to ViewGroup before tinting, so the layout must use a
        // ViewGroup for that id.
        PelvilorUtils.applyThemeTint((ViewGroup) MiscHelpers.applyTypefaceAndFind(1, unlinkButtonText, contentView, R.id.continueButtonHolder), 0);
        return contentView;
    }
}
