package com.pelvilor.manythingviewer.Classes.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import g3.c_2;

import java.util.Collections;
import java.util.List;

import app.player.PlayerControls;

import t3.f0_2;

import u3.p_2;

import z1.i1_2;
import z1.j1_2;
import z1.o_2;
import z1.s1_2;
import z1.v0_2;
import z1.w0_2;
import z1.w_2;
import z1.y1_2;

/**
 * Wraps the player behind PlayerControls. The player is built lazily in prepare() and stays null
 * until then, so every getter falls back to 0 or false while it is null.
 */
public final class VideoPlayerAdapter implements PlayerControls, ZoomableExoPlayerView.ZoomListener {

    public final Context context;
    public final ZoomableExoPlayerView view;
    public Uri videoUri;
    public s1_2 player;
    public float zoomLevel = 0;

    public MediaPlayer.OnCompletionListener completionListener;
    public MediaPlayer.OnErrorListener errorListener;
    public MediaPlayer.OnPreparedListener preparedListener;
    
    public final View getVideoSurface() {
        // Returns null when no view is set.
        return this.view == null ? null : this.view.getVideoSurfaceView();
    }

    public VideoPlayerAdapter(ZoomableExoPlayerView view) {
        this.view = view;
        this.context = view.getContext();
    }

    public final void setViewVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * Maps player state callbacks onto the MediaPlayer-style listeners, passing null where a
     * MediaPlayer would go. Only L is handled; every other callback does nothing.
     */
    public final j1_2.c_2 playerListener = new j1_2.c_2() {
        @Override
        public final void L(int state) {
            /*
            state parameter:
                1: MediaPlayer Error
                3: ready
                4: end of media
             */
            if (state == 3) {
                if (preparedListener != null) preparedListener.onPrepared(null);
                // Readiness also starts playback, so the prepared listener runs before play
                // begins.
                if (player != null) player.s(true);
            } else if (state == 4) {
                if (completionListener != null) completionListener.onCompletion(null);
            } else if (state == 1) {
                // The state value 1 itself is passed on as the error code.
                if (errorListener != null) errorListener.onError(null, state, 0);
            }
        }

        @Override public final void U(int playWhenReady, boolean playing) {}
        @Override public final void x(c_2 cues) {}
        @Override public final void c(p_2 videoSize) {}
        @Override public final void Z(j1_2.a_2 events) {}
        @Override public final void o0(boolean b) {}
        @Override public final void z(int repeatMode) {}
        @Override public final void q(boolean shuffleModeEnabled) {}
        @Override public final void n0(z1.p_2 mediaMetadata) {}
        @Override public final void k0(int width, int height) {}
        @Override public final void N(boolean isLoading) {}
        @Override public final void n() {}
        @Override public final void F(boolean playWhenReady) {}
        @Override public final void A(i1_2 error) {}
        @Override public final void I(int playbackState, boolean playWhenReady) {}
        @Override public final void P(y1_2 playbackParameters) {}
        @Override public final void V(int reason) {}
        @Override public final void X(int reason) {}
        @Override public final void f0(w0_2 tracks) {}
        @Override public final void i0(o_2 mediaPlaybackException) {}
        @Override public final void j0(j1_2.b_2 eventTime) {}
        @Override public final void Y(int positionDiscontinuityReason, j1_2.d_2 oldPosition, j1_2.d_2 newPosition) {}
        @Override public final void m0(z1.p_2 mediaMetaData) {}
        @Override public final void h() {}
        @Override public final void W(v0_2 mediaItem, int reason) {}
        @Override public final void c0(int state, boolean b) {}
        @Override public final void u() {}
        @Override public final void m(r2.a_2 metadata) {}
        @Override public final void p() {}
        @Override public final void s(List listTrackSelections) {}

    };
    
    /**
     * Registered beside playerListener in prepare(); it reacts to nothing.
     */
    public final NoOpPlayerListener noOpListener = new NoOpPlayerListener();

    /**
     * A second call on an existing player only resumes playback and does not reload videoUri.
     */
    public final void prepare() {
        if (player != null) {
            t3.o_2.c();
            player.s(true);
            return;
        }
        try {
            // With a nonzero zoom the view is stretched to fill its parent and hidden before the
            // player is attached.
            if (this.zoomLevel != 0) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                view.setLayoutParams(layoutParams);
                view.setVisibility(View.INVISIBLE);
            }
            w_2 playerBuilder = new w_2(context);
            // Checks the builder has not been used yet, then marks it used, so each builder makes
            // one player.
            t3.a_2.d(!playerBuilder.t);
            playerBuilder.t = true;
            player = new s1_2(playerBuilder);
            view.setPlayer(player);
            view.setUseController(false);
            v0_2.a_2 mediaItemBuilder = new v0_2.a_2();
            mediaItemBuilder.b = videoUri;
            // The media item takes videoUri as set at this moment; set the URI before calling
            // prepare().
            player.b0(Collections.singletonList(mediaItemBuilder.a()));
            // Listeners are attached before b() is called, so a state change raised during that
            // call still reaches them.
            player.n(playerListener);
            player.n(noOpListener);
            player.b();
        } catch (Exception e) {
            e.toString();
            t3.o_2.c();
            // Any failure while building is reported to the error listener with code 101. player
            // may already be assigned at that point.
            if (errorListener != null) errorListener.onError(null, 101, 0);
        }
    }

    @Override
    public final int getBufferPercentage() {
        if (player == null) return 0;

        long totalBufferedDuration = player.Z();
        long totalDuration = player.getDuration();

        // either value is unset
        if (totalBufferedDuration == -9223372036854775807L || totalDuration == -9223372036854775807L) {
            return 0;
        }

        // A zero total would divide by zero, so it counts as fully buffered.
        if (totalDuration == 0) {
            return 100;
        }

        // Percentage clamped to 0..100. Example: 30000 ms buffered of 60000 gives 50. The long
        // result is cast to int before clamping.
        return f0_2.h((int) (totalBufferedDuration * 100 / totalDuration), 0, 100);
    }

    @Override
    public final int getCurrentPosition() {
        // The long position is narrowed to int.
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    @Override
    public final int getDuration() {
        // An unset duration sentinel is narrowed to int here and is not checked.
        return player == null ? 0 : (int) player.getDuration();
    }

    @Override
    public final boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public final void seekTo(int time) {
        if (player == null) return;
        // Seeks within the current item, with time in milliseconds.
        player.e(player.D(), time);
    }

}
