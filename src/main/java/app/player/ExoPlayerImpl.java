/*
 * Plays one URL through ExoPlayer in the zoomable view, tuned for low latency. prepare builds the
 * player and starts BufferMonitor. It then sets the single media item, adds PlayerStateListener,
 * and starts playback at 1.2x. state 2 and 6 guard against a second prepare or release. release
 * frees the player and nulls it, which ends the BufferMonitor chain.
 */
package app.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Log;
import com.pelvilor.manythingviewer.Classes.mediaplayer.ZoomableExoPlayerView;

import java.util.Collections;

public final class ExoPlayerImpl extends AbstractPlayer {
    public final ZoomableExoPlayerView playerView;
    public int playbackState;
    public long stateChangedAt;
    public SimpleExoPlayer exoPlayer;

    public ExoPlayerImpl(ZoomableExoPlayerView getPlayerView) {
        playerView = getPlayerView;
    }

    @Override
    public void prepare(media.MediaSource src, PlayerEventListener listener) {
        if (state == 2) {
            Log.w("ExoPlayerImpl", "prepare: already prepared");
            return;
        }

        final Context context = playerView.getContext();
        // In setBufferDurationsMs, the 100 ms values are the minimum buffer and the amounts needed
        // to start and to resume playback, and 15000 ms is the buffer ceiling.
        final int bufferLength = 100;

        final SimpleExoPlayer.Builder exoBuilder = new SimpleExoPlayer.Builder(context);

        // setBufferDurationsMs validates the buffer durations before building the load control
        final DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        final DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator)
            .setBufferDurationsMs(bufferLength, 15000, bufferLength, bufferLength).build();

        // The builder may be built only once; build() checks and sets its flag.
        exoBuilder.setLoadControl(loadControl);

        // The field is assigned before BufferMonitor is posted, because the monitor reads
        // session.exoPlayer.
        playerView.setPlayer(exoPlayer = exoBuilder.build());
        playerView.setUseController(false);
        playerView.postDelayed(new BufferMonitor(this, listener, playerView), 1000);

        final SimpleExoPlayer player = exoPlayer;
        // src.url must be a String. A null URL yields a MediaItem with a null URI.
        final String uri = (String) src.url;
        final MediaItem.Builder itemBuilder = new MediaItem.Builder();
        itemBuilder.setUri(uri == null ? null : Uri.parse(uri));
        final MediaItem mediaItem = itemBuilder.build();
        player.setMediaItems(Collections.singletonList(mediaItem));

        // This listener keeps playbackState and stateChangedAt current for BufferMonitor and
        // forwards ready and ended states.
        exoPlayer.addListener(new PlayerStateListener(this, listener));
        exoPlayer.addListener(new NoopPlayerListener());
        exoPlayer.setPlayWhenReady(true);
        // Playback starts at BufferMonitor's upper speed, which drops to 1.0 once the buffer falls
        // to 1000 ms.
        exoPlayer.setPlaybackParameters(new PlaybackParameters(1.2f));
        exoPlayer.prepare();
        state = 2;
    }

    @Override
    public boolean isReady() {
        // Always reports ready, whatever the player state.
        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        playerView.setVisibility(visibility);
    }

    @Override
    public void release() {
        // state starts at 6, so release before any prepare is a no-op.
        if (state == 6) {
            Log.w("ExoPlayerImpl", "release: already released");
            return;
        }

        exoPlayer.release();
        // A null player tells BufferMonitor to stop rescheduling.
        exoPlayer = null;
        state = 6;
    }

    @Override
    public int getState() {
        return state;
    }
}
