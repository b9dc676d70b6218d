/*
 * Handles taps for IntroVideoFragment by the action code fixed at construction: 0 pauses playback
 * and shows the paused image, while any other value hands control on through the owner's continue
 * listener.
 */
package app.evvinor.fragments;

import android.view.View;
import android.widget.VideoView;

import com.pelvilor.manythingviewer.R;

public final class PlaybackClickListener implements View.OnClickListener {
    public final int action;
    public final IntroVideoFragment owner;

    public PlaybackClickListener(IntroVideoFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // pause the video and show the paused state
                owner.rootView.removeCallbacks(null);
                // Dropping the root view's click listener, which PlaybackPreparedListener set to
                // playClickListener, means further taps on the background do nothing while the
                // video stays paused.
                owner.rootView.setOnClickListener(null);

                owner.rootView.findViewById(R.id.buttonContainer).setVisibility(View.INVISIBLE);
                owner.rootView.findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
                owner.rootView.findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
                owner.rootView.findViewById(R.id.imageView2).setVisibility(View.VISIBLE);

                final VideoView video = (VideoView) owner.rootView.findViewById(R.id.videoView1);
                // The pause call is made only when the VideoView reports that pausing is possible.
                if (video.canPause()) {
                    video.pause();
                }
                break;
            default:
                owner.continueListener.onContinue();
        }
    }
}
