/*
 * Runs once MediaPlayer has prepared the intro video: it routes taps on the root view to the
 * owner's playClickListener, then shows the video view and hides the button container, loading bar
 * and both images, so only the playing video remains visible.
 */
package app.evvinor.fragments;

import android.media.MediaPlayer;
import android.view.View;

import com.pelvilor.manythingviewer.R;

public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    public final IntroVideoFragment owner;

    public PlaybackPreparedListener(IntroVideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mP) {
        owner.rootView.removeCallbacks(null);
        owner.rootView.setOnClickListener(owner.playClickListener);

        // show the video once it is ready
        owner.rootView.findViewById(R.id.buttonContainer).setVisibility(View.INVISIBLE);
        owner.rootView.findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
        owner.rootView.findViewById(R.id.videoView1).setVisibility(View.VISIBLE);
        owner.rootView.findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
        owner.rootView.findViewById(R.id.imageView2).setVisibility(View.INVISIBLE);
    }
}
