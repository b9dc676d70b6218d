package app.player;

import android.content.Context;
import android.net.Uri;

import com.pelvilor.manythingviewer.Classes.mediaplayer.ZoomableExoPlayerView;

import java.util.Collections;

import s3.n_2;
import t3.o_2;

import z1.i1_2;
import z1.r_2;
import z1.s1_2;
import z1.v0_2;
import z1.w_2;

/**
 * Plays a single URI with a short 100 ms start buffer and a 15 s maximum, tuned for low delay.
 */
public final class ExoPlayerImpl extends AbstractPlayer {
    public final ZoomableExoPlayerView playerView;
    public int playbackState;
    public long stateChangedAt;
    public s1_2 exoPlayer;

    public ExoPlayerImpl(ZoomableExoPlayerView getPlayerView) {
        playerView = getPlayerView;
    }

    @Override
    public void prepare(r0.i_2 src, PlayerEventListener listener) {
        // A second prepare while prepared is ignored; release() must come first.
        if (state == 2) {
            o_2.f();
            return;
        }

        final Context context = playerView.getContext();
        final int bufferLength = 100;

        final w_2 exoBuilder = new w_2(context);

        // Validate the buffer durations before building the load control
        z1.k_2.j(bufferLength, 0, "bufferForPlaybackMs", "0");
        z1.k_2.j(bufferLength, 0, "bufferForPlaybackAfterRebufferMs", "0");
        z1.k_2.j(bufferLength, bufferLength, "minBufferMs", "bufferForPlaybackMs");
        z1.k_2.j(bufferLength, bufferLength, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        z1.k_2.j(15000, bufferLength, "maxBufferMs", "minBufferMs");

        final n_2 allocator = new n_2();
        final z1.k_2 loadControl =
            new z1.k_2(allocator, bufferLength, 15000, bufferLength, bufferLength);

        // The builder may be built only once; the flag is set before building.
        t3.a_2.d(!exoBuilder.t);
        exoBuilder.f = new r_2(0, loadControl);
        t3.a_2.d(!exoBuilder.t);
        exoBuilder.t = true;

        playerView.setPlayer(exoPlayer = new s1_2(exoBuilder));
        playerView.setUseController(false);
        // The monitor is started before the player gets media or listeners; its first run is a
        // second later.
        playerView.postDelayed(new BufferMonitor(this, listener, playerView), 1000);

        final s1_2 player = exoPlayer;
        final String uri = (String) src.a;
        final v0_2.a_2 itemBuilder = new v0_2.a_2();
        itemBuilder.b = uri == null ? null : Uri.parse(uri);
        final v0_2 mediaItem = itemBuilder.a();
        player.b0(Collections.singletonList(mediaItem));

        exoPlayer.n(new PlayerStateListener(this, listener));
        exoPlayer.n(new NoopPlayerListener());
        exoPlayer.s(true);
        // Starts at 1.2x; BufferMonitor slows it once the buffer runs low.
        exoPlayer.c0(new i1_2(1.2f));
        exoPlayer.b();
        state = 2;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        playerView.setVisibility(visibility);
    }

    @Override
    public void release() {
        if (state == 6) {
            o_2.f();
            return;
        }

        // Calling release() before prepare() finds exoPlayer null and throws.
        exoPlayer.a0();
        exoPlayer = null;
        state = 6;
    }

    @Override
    public int getState() {
        return state;
    }
}
