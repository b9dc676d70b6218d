/*
 * Prepares video playback on the cover-flow stream screen. On first use it wraps the videoView1
 * view in a new player session. It then attaches the error reporter and prepares the media source
 * with the listener. Finally it points the screen's zoom touch listener at the video surface,
 * using that surface's scale limits.
 */
package app.ui.handlers;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Classes.mediaplayer.ZoomableExoPlayerView;
import com.pelvilor.manythingviewer.R;

import media.MediaSource;
import app.player.ExoPlayerImpl;
import app.player.FfmpegPlayer;
import app.player.PlayerEventListener;
import app.player.ZoomableImageView;
import gestures.ZoomTouchListener;

public final class VideoViewSetup implements Runnable {
    public final ActivityCoverFlowStream stream;
    public final MediaSource info;
    public final PlayerEventListener listener;

    public VideoViewSetup(ActivityCoverFlowStream activityCoverFlowStream, MediaSource mediaSource, PlayerEventListener playerListener){
        stream = activityCoverFlowStream;
        info = mediaSource;
        listener = playerListener;
    }

    @Override
    public final void run() {
        final ZoomableExoPlayerView videoView = (ZoomableExoPlayerView) stream.findViewById(R.id.videoView1);

        // An existing session is reused, so a repeated run only prepares it again with the new
        // source and listener.
        if(stream.streamSession == null){
            ExoPlayerImpl epl = new ExoPlayerImpl(videoView);
            stream.streamSession = new FfmpegPlayer(epl);
        }
        stream.streamSession.setErrorReporter(stream.errorReporter);
        stream.streamSession.prepare(info, listener);
        ZoomTouchListener touchListener = stream.zoomTouchListener;
        // The video surface must be a ZoomableImageView, or this cast throws; its minimum and
        // maximum scales are copied into the touch listener here.
        ZoomableImageView videoSurfaceView = (ZoomableImageView) videoView.getVideoSurfaceView();
        touchListener.zoomableView = videoSurfaceView;
        touchListener.minScale = videoSurfaceView.getMinScale();
        touchListener.maxScale = videoSurfaceView.getMaxScale();
        videoView.setOnTouchListener(stream.zoomTouchListener);
    }
}
