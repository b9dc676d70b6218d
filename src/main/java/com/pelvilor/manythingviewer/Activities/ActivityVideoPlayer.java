/*
 * Plays one video in a VideoView with media controls, taking a direct URL from the "url" extra or,
 * failing that, handing a "clip_id" extra to ClipUrlResolver. Finishing playback and any playback
 * error both call onBackPressed, so the screen leaves by itself when done. With neither extra,
 * nothing is played.
 */
package com.pelvilor.manythingviewer.Activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.pelvilor.manythingviewer.R;

import app.ui.handlers.ClipUrlResolver;
import app.ui.handlers.BaseActivity;

public class ActivityVideoPlayer extends BaseActivity {
    public static final int NO_VALUE = 0;
    public ProgressBar progressBar;
    public String videoUrl;
    public VideoView videoView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_tutorial);
        MediaController controller = new MediaController(this);
        Bundle extras = getIntent().getExtras();
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.videoView = (VideoView) findViewById(R.id.videoView1);
        this.videoView.setMediaController(controller);
        // A "url" extra wins over "clip_id" when both are present.
        if (extras.containsKey("url")) {
            this.videoUrl = extras.getString("url");
            playVideo();
            return;
        }
        if (extras.containsKey("clip_id")) {
            if (this.progressBar != null) {
                // 0 is View.VISIBLE, so the bar shows before ClipUrlResolver starts.
                this.progressBar.setVisibility(0);
            }
            new ClipUrlResolver(this, extras).start();
        }
    }

    public final void playVideo() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(0);
        }
        // Listeners are set before setVideoURI so they are in place when preparation begins;
        // returning true from onError marks the error handled, so the completion listener is not
        // also called.
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public final boolean onError(MediaPlayer mp, int what, int extra) {
                ActivityVideoPlayer.this.onBackPressed();
                return true;
            }
        });
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mp) {
                ActivityVideoPlayer.this.onBackPressed();
            }
        });
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer mp) {
                int rc = ActivityVideoPlayer.NO_VALUE;
                if (ActivityVideoPlayer.this.progressBar != null) {
                    // 8 is View.GONE, so the bar hides once the video is ready to play.
                    ActivityVideoPlayer.this.progressBar.setVisibility(8);
                }
            }
        });
        // runOnUiThread runs the block at once on the main thread and posts it otherwise, so
        // playVideo can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ActivityVideoPlayer.this.videoView.setVideoURI(Uri.parse(ActivityVideoPlayer.this.videoUrl));
                ActivityVideoPlayer.this.videoView.start();
            }
        });
    }
}
