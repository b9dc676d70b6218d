package app.mediaplayer.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.InstallerScreens.MediaPlayerViewImpl;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.Currency;
import java.util.Locale;


public class TutorialPage2Fragment extends InstallerStepFragment {

    public MediaPlayerViewImpl videoHelper;

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public final View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstance) {
        View rootView = inf.inflate(R.layout.fragment_installer_tutorial_fragment2, container, false);
        applyHeadingTypeface(rootView.findViewById(R.id.installerTutTopTextPage2));

        TextView mainText = rootView.findViewById(R.id.installerTutTextPage2);
        applyBodyTypeface(mainText);

        Locale current = Locale.getDefault();
        Currency currency = Currency.getInstance(current);
        // Strips word characters, e.g. "US$" becomes "$" and "EUR" becomes empty.
        // Currency.getInstance throws IllegalArgumentException if the default locale has no
        // country.
        String currencySymbol = currency.getSymbol().replaceAll("\\w","");

        // The layout text must contain £24,000. Only $ and € swap the symbol, the figure is not
        // converted, and every other currency keeps the pound text.
        if (currencySymbol.equals("$")) {

            mainText.setText(mainText.getText().toString().replace("£24,000", "$24,000"));
            // The spannable is built from the replaced text so that the span search finds the new
            // symbol.
            SpannableString spannable = new SpannableString(mainText.getText().toString());
            SpanUtils.enlargeSubstring(spannable, "$24,000");
            SpanUtils.boldSubstring(spannable,"$24,000");

            mainText.setText(spannable);

        } else if (currencySymbol.equals("€")){

            mainText.setText(mainText.getText().toString().replace("£24,000", "€24,000"));
            SpannableString spannable = new SpannableString(mainText.getText().toString());
            SpanUtils.enlargeSubstring(spannable, "€24,000");
            SpanUtils.boldSubstring(spannable,"€24,000");

            mainText.setText(spannable);

        } else {

            SpannableString spannable = new SpannableString(mainText.getText().toString());
            SpanUtils.enlargeSubstring(spannable, "£24,000");
            SpanUtils.boldSubstring(spannable,"£24,000");

            mainText.setText(spannable);

        }

        applyBodyTypeface(rootView.findViewById(R.id.installerTutTextAboveVideoPage2));

        // The page's video player; the preview image shows until playback starts.
        MediaPlayerViewImpl mediaPlayer = rootView.findViewById(R.id.installerTutVideoViewPage2);
        mediaPlayer.setVideoURL(config.AppConfig.tutorialVideoHost + "/tutorials/partner-programme/partner.m3u8");
        Drawable drawable = PelvilorApplication.appContext.getResources().getDrawable(R.drawable.video1_thumb);
        mediaPlayer.setPreviewImage(drawable);
        // Set only here, so pauseVideo and onPause rely on onCreateView having run.
        videoHelper = mediaPlayer;

        return rootView;
    }

    @Override
    public final void pauseVideo() {
        videoHelper.presenter.stopPlayback();
    }

    @Override
    public final void onPause() {
        super.onPause();
        videoHelper.presenter.stopPlayback();
    }


}
