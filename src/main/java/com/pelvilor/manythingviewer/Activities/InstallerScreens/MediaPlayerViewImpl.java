/*
 * A custom layout that wraps a tutorial video. It inflates a player, preview image, play button
 * and progress bar, then hands the player and itself to a PlayerStopper that holds the shared
 * playback state. The hosting page sets the preview image and the stream address. A tap on play
 * opens the stream once, configures the player from the stored address and reports status through
 * a listener bound to the same PlayerStopper. Switches between video and preview are posted to the
 * view's message queue rather than run inline.
 */
package com.pelvilor.manythingviewer.Activities.InstallerScreens;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelvilor.manythingviewer.R;

import app.mediaplayer.ui.MediaPlayerStatusListener;
import app.mediaplayer.ui.PlayerStopper;
import app.mediaplayer.ui.PlayerView;
import app.mediaplayer.ui.ShowPreviewRunnable;
import app.mediaplayer.ui.ShowVideoRunnable;

import veg.mediaplayer.sdk.MediaPlayer;
import veg.mediaplayer.sdk.MediaPlayerConfig;

public class MediaPlayerViewImpl extends RelativeLayout implements PlayerView {

    public MediaPlayer player;
    public ImageView previewView;
    public ImageView playButton;
    public ProgressBar progressBar;
    public PlayerStopper presenter;

    public MediaPlayerViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this layout itself, so the findViewById calls below search the inflated
        // children.
        inflate(getContext(), R.layout.layout_installer_tutorial_video_view, this);
        player = findViewById(R.id.installer_tut_video_view);
        previewView = findViewById(R.id.installer_tut_video_view_preview);
        playButton = findViewById(R.id.installer_tut_video_view_play_button);
        progressBar = findViewById(R.id.installer_tut_video_view_progress_bar);
        playButton.setOnClickListener(new PlayClickListener());
        // Must come after the player is found, because PlayerStopper receives it here. setVideoURL
        // and the click handler later read it back through presenter.
        presenter = new PlayerStopper(player, this);
        // Posted so it runs on the UI thread after the constructor returns, rather than inside it.
        post(new ShowVideoRunnable(this));
    }

    public void setPreviewImage(Drawable drawable) {
        previewView.setImageDrawable(drawable);
    }

    public void setVideoURL(String url) {
        // Only stores the address; nothing is opened until the play button is tapped, so this must
        // be called before then.
        presenter.videoUrl = url;
    }

    private class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            PlayerStopper presenter = MediaPlayerViewImpl.this.presenter;
            // While the playing flag is true, repeated taps do nothing, so Open is not called
            // twice on one player.
            if(!presenter.playing) {
                presenter.playing = true;
                MediaPlayer mediaPlayer = presenter.player;
                String url = presenter.videoUrl;
                MediaPlayerConfig config = new MediaPlayerConfig();
                config.setConnectionUrl(url);
                config.setConnectionNetworkProtocol(-1);
                config.setConnectionDetectionTime(5000);
                config.setConnectionTimeout(10000);
                config.setConnectionBufferingTime(3000);
                config.setDecodingType(1);
                config.setRendererType(1);
                config.setSynchroEnable(1);
                config.setSynchroNeedDropVideoFrames(1);
                config.setEnableColorVideo(1);
                config.setEnableAspectRatio(2);
                config.setDataReceiveTimeout(30000);
                config.setNumberOfCPUCores(0);
                // The status listener gets the same PlayerStopper, so player events update the
                // state this click handler reads.
                mediaPlayer.Open(config, new MediaPlayerStatusListener(presenter));
                MediaPlayerViewImpl view = (MediaPlayerViewImpl) presenter.view;
                // presenter.view was set to this layout in the constructor, so the cast holds. The
                // preview switch is posted to that layout's queue.
                view.post(new ShowPreviewRunnable(view));
            }
        }

    }

}
