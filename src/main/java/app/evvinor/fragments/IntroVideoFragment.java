/*
 * Intro screen with a continue button and an embedded media cell that shows a poster image and
 * plays an intro video. onCreateView inflates the page, inflates the cell separately into
 * rootView, adds it to caMediaView and puts it in its poster state through showIntro. playVideo
 * hides the poster and buttons and starts the VideoView, loading the stream only when there is no
 * playback position. The replay action (ClickHandler 5) resets and then plays the video. The host
 * must implement OnContinueListener.
 */
package app.evvinor.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import app.core.MiscHelpers;
import app.core2.ImageLoaderHelper;
import app.ui.handlers.BasePresenterFragment;
import app.ui.handlers.ClickDispatcher;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.R;

public class IntroVideoFragment extends BasePresenterFragment {

    public static final int DEFAULT_INDEX;
    /**
     * Host activity cast in onAttach.
     */
    public OnContinueListener continueListener;
    /**
     * Media cell inflated in onCreateView; showIntro and playVideo look up every control through
     * it, so both need onCreateView to have run first.
     */
    public View rootView;
    public String imageUrl;
    public String videoUrl;

    public final PlaybackClickListener continueClickListener;
    public final PlaybackCompletionListener completionListener;
    public final PlaybackClickListener pauseClickListener;
    public final PlaybackPreparedListener preparedListener;
    public final PlaybackErrorListener errorListener;
    public final ClickHandler replayClickListener;
    public final ClickDispatcher imageClickListener;
    public final app.evvinor.fragments.ClickDispatcher playClickListener;

    public IntroVideoFragment() {
        // Both URLs are built on the configured video host, one for the poster image and one for
        // the HLS playlist.
        imageUrl = config.AppConfig.videoHost + "/!assets/videos/v4intro/v4intro.jpg";
        videoUrl = config.AppConfig.videoHost + "/!assets/videos/v4intro/v4intro.m3u8";
        // Built once; showIntro reattaches the image, replay and pause listeners and the player
        // listeners each time it resets the cell.
        imageClickListener = new ClickDispatcher(8, this);
        replayClickListener = new ClickHandler(5, this);
        pauseClickListener = new PlaybackClickListener(this, 0);
        playClickListener = new app.evvinor.fragments.ClickDispatcher(3, this);
        completionListener = new PlaybackCompletionListener(this);
        preparedListener = new PlaybackPreparedListener(this);
        errorListener = new PlaybackErrorListener(this);
        continueClickListener = new PlaybackClickListener(this, 1);
    }

    static {
        DEFAULT_INDEX = 0;
    }

    public final void playVideo() {
        rootView.findViewById(R.id.buttonContainer).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.imageView2).setVisibility(View.INVISIBLE);
        VideoView videoView = (VideoView) rootView.findViewById(R.id.videoView1);
        // VideoView reports position 0 when it is not in a playback state, as after showIntro
        // stops it, so this branch reloads the stream and shows the spinner and poster until it is
        // ready. A video paused with progress simply resumes.
        if (videoView.getCurrentPosition() <= 0) {
            rootView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.parse(videoUrl));
        }
        videoView.start();
    }

    /**
     * Resets the cell to its poster state; called on view creation, in onPause and before every replay,
     * so it must be safe to repeat.
     */
    public final void showIntro() {
        rootView.removeCallbacks(null);
        rootView.setOnClickListener(null);
        rootView.findViewById(R.id.buttonContainer).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.videoView1).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.imageView2).setOnClickListener(imageClickListener);
        rootView.findViewById(R.id.replayinbox).setOnClickListener(replayClickListener);
        rootView.findViewById(R.id.pause).setOnClickListener(pauseClickListener);
        ImageLoaderHelper.getImageLoader().displayImage(imageUrl, (ImageView)rootView.findViewById(R.id.imageView1));
        VideoView videoView = (VideoView) rootView.findViewById(R.id.videoView1);
        // Stopping and clearing the URI releases the player, so the next playVideo finds position
        // 0 and reloads.
        videoView.stopPlayback();
        videoView.setVideoURI(null);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnContinueListener) {
            continueListener = (OnContinueListener)context;
        } else {
            // Fails at attach if the host lacks OnContinueListener.
            throw new RuntimeException((new StringBuilder()).append(context.toString()).append(" must implement OnVideoFragmentContinueListener").toString());
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ca_video, container, false);
        TextView continueView = (TextView) view.findViewById(R.id.continueText);
        // The nested calls style the continue text and the fragment text, then return the continue
        // button, which is tinted as a ViewGroup.
        PelvilorUtils.applyThemeTint((ViewGroup) MiscHelpers.applyTypefaceAndFind(1, (TextView) MiscHelpers.applyTypefaceAndFind(1, continueView, view, R.id.caFragmentText), view, R.id.continueButton), 0);
        view.findViewById(R.id.continueButton).setOnClickListener(continueClickListener);
        // Inflated without a parent and added to caMediaView below, because the cell is a separate
        // layout placed inside this page.
        rootView = getLayoutInflater().inflate(R.layout.layout_pelvilor_media_cell, null);
        rootView.findViewById(R.id.eventDetailsBar).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.media_controller_seek_bar).setVisibility(View.INVISIBLE);
        ((RelativeLayout)view.findViewById(R.id.caMediaView)).addView(rootView);
        // Called before returning so the cell starts in its poster state with all its listeners
        // set.
        showIntro();
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops any playback when the fragment leaves the foreground.
        showIntro();
    }


    public interface OnContinueListener {

        public abstract void onContinue();
    }
}
