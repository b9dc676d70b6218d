package app.mediaplayer.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivityWebScreens;
import com.pelvilor.manythingviewer.Activities.InstallerScreens.MediaPlayerViewImpl;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;


public class TutorialPage3Fragment extends InstallerStepFragment {

    /**
     * Makes the camera phrase tappable.
     */
    class CameraLinkSpan extends ClickableSpan {

        @Override
        public final void onClick(View widget) {

            // Throws NullPointerException if videoHelper is unset; it is assigned in onCreateView.
            videoHelper.getClass();

            // opens the web screen of type 13
            Intent availableCamerasIntent = new Intent(getActivity(), ActivityWebScreens.class);
            availableCamerasIntent = availableCamerasIntent.putExtra("type", 13);
            startActivity(availableCamerasIntent);
        }

    }

    public MediaPlayerViewImpl videoHelper;

    public final CameraLinkSpan cameraLinkSpan = new CameraLinkSpan();


    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

    }

    @Override
    public final View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstance) {
        View rootView = inf.inflate(R.layout.fragment_installer_tutorial_fragment3, container, false);
        TextView topText = rootView.findViewById(R.id.installerTutTopTextPage);
        applyHeadingTypeface(topText);
        SpannableString spannable = new SpannableString(topText.getText().toString());
        // The layout text must contain this phrase. If indexOf returns -1, setSpan throws.
        int index = spannable.toString().indexOf("compatible camera...");
        // 20 is the length of "compatible camera...", so each span covers the whole phrase.
        int len = 20;
        // The click, colour and underline spans are applied separately over the same range.
        spannable.setSpan(cameraLinkSpan, index,index + len,0);

        int color = requireContext().getResources().getColor(R.color.pelvilor_orange);
        index = spannable.toString().indexOf("compatible camera...");
        spannable.setSpan(new ForegroundColorSpan(color), index, index + len, 0);

        index = spannable.toString().indexOf("compatible camera...");
        spannable.setSpan(new UnderlineSpan(), index,index+len,0);
        // Show effects
        topText.setText(spannable);
        // Without LinkMovementMethod the ClickableSpan never receives taps.
        topText.setMovementMethod(LinkMovementMethod.getInstance());

        applyBodyTypeface(rootView.findViewById(R.id.installerTutTextAboveVideoPage2));
        MediaPlayerViewImpl mediaPlayer = rootView.findViewById(R.id.installerTutVideoViewPage3);
        mediaPlayer.setVideoURL(config.AppConfig.tutorialVideoHost + "/tutorials/hikvision/hikvision.m3u8");
        Drawable drawable = PelvilorApplication.appContext.getResources().getDrawable(R.drawable.video2_thumb);
        mediaPlayer.setPreviewImage(drawable);
        // Set only here, so pauseVideo, onPause and the link click rely on onCreateView having
        // run.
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
