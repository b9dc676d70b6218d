/*
 * Marks the public clip flow as not playing when the media player reports an error; returning true
 * tells MediaPlayer the error is handled, so its completion listener is not called.
 */
package app.ui.handlers;

import android.media.MediaPlayer;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;

public final class ClipErrorListener implements MediaPlayer.OnErrorListener {
    public final ActivityPublicClipFlow clipFlow;
    
    public ClipErrorListener(ActivityPublicClipFlow clipFlow) {
        this.clipFlow = clipFlow;
    }
    
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        clipFlow.playing = false;
        
        return true;
    }
}
