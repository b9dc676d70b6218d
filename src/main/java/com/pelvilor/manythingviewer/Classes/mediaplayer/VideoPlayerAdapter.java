/*
 * Drives a SimpleExoPlayer inside a ZoomableExoPlayerView behind the PlayerControls interface and
 * MediaPlayer-style listeners. The caller sets videoUri and any listeners, then calls prepare(),
 * which builds the player, binds it to the view, loads one media item, attaches the listeners and
 * prepares it. playerListener then turns playback state changes into prepared, completion and
 * error callbacks and starts playback once ready. Until prepare() has made a player, the query
 * methods return 0 or false and seekTo does nothing.
 */
package com.pelvilor.manythingviewer.Classes.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.Collections;
import java.util.List;

import app.player.PlayerControls;

public final class VideoPlayerAdapter implements PlayerControls, ZoomableExoPlayerView.ZoomListener {

    public final Context context;
    public final ZoomableExoPlayerView view;
    public Uri videoUri;
    public SimpleExoPlayer player;
    /**
     * Any non-zero value makes prepare() stretch the view to MATCH_PARENT in both directions and
     * hide it before the player is built.
     */
    public float zoomLevel = 0;
    // Width / height of the event's thumbnail, recorded when the thumbnail loads.
    public float aspectRatio;

    /**
     * Each listener is optional and checked for null before use; every call passes null where a
     * MediaPlayer would be.
     */
    public MediaPlayer.OnCompletionListener completionListener;
    public MediaPlayer.OnErrorListener errorListener;
    public MediaPlayer.OnPreparedListener preparedListener;
    
    public final View getVideoSurface() {
        return this.view == null ? null : this.view.getVideoSurfaceView();
    }

    /**
     * The context is taken from the view and later used by prepare() to build the player.
     */
    public VideoPlayerAdapter(ZoomableExoPlayerView view) {
        this.view = view;
        this.context = view.getContext();
    }

    public final void setViewVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * Maps player state callbacks onto the MediaPlayer-style listeners, passing null where a
     * MediaPlayer would go. Only onPlaybackStateChanged is handled; every other callback does nothing.
     */
    public final Player.Listener playerListener = new Player.Listener() {
        @Override
        public final void onPlaybackStateChanged(int state) {
            /*
            state parameter:
                1: MediaPlayer Error
                3: ready
                4: end of media
             */
            if (state == 3) {
                // This runs on every change into state 3, not just the first, so onPrepared is
                // called again and play-when-ready is set true each time; state 2 has no branch
                // and raises no callback.
                if (preparedListener != null) preparedListener.onPrepared(null);
                if (player != null) player.setPlayWhenReady(true);
            } else if (state == 4) {
                if (completionListener != null) completionListener.onCompletion(null);
            } else if (state == 1) {
                // The error callback gets the state value itself, 1, as its "what" code and 0 as
                // its extra.
                if (errorListener != null) errorListener.onError(null, state, 0);
            }
        }

        @Override public final void onVideoSizeChanged(VideoSize videoSize) {}
        @Override public final void onAvailableCommandsChanged(Player.Commands events) {}
        @Override public final void onSurfaceSizeChanged(int width, int height) {}
        @Override public final void onPlaybackParametersChanged(PlaybackParameters error) {}
        @Override public final void onMediaMetadataChanged(MediaMetadata tracks) {}
        @Override public final void onDeviceInfoChanged(DeviceInfo mediaPlaybackException) {}
        @Override public final void onEvents(Player player, Player.Events eventTime) {}
        @Override public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int positionDiscontinuityReason) {}
        @Override public final void onMediaItemTransition(MediaItem mediaItem, int reason) {}
        @Override public final void onMetadata(Metadata metadata) {}
        @Override public final void onCues(List<Cue> listTrackSelections) {}

    };
    
    /**
     * Added to the player in prepare() right after playerListener.
     */
    public final NoOpPlayerListener noOpListener = new NoOpPlayerListener();

    public final void prepare() {
        // A second call builds no new player; it logs and just resumes playback of the existing
        // one.
        if (player != null) {
            Log.e("VideoPlayerAdapter", "prepare: player already exists");
            player.setPlayWhenReady(true);
            return;
        }
        try {
            if (this.zoomLevel != 0) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                view.setLayoutParams(layoutParams);
                view.setVisibility(View.INVISIBLE);
            }
            SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(context);
            // build() checks the builder has not been used yet, then marks it used, so each builder
            // makes one player.
            player = playerBuilder.build();
            view.setPlayer(player);
            view.setUseController(false);
            MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
            mediaItemBuilder.setUri(videoUri);
            player.setMediaItems(Collections.singletonList(mediaItemBuilder.build()));
            // Listeners are attached before prepare() is called, so a state change raised during
            // that call still reaches them.
            player.addListener(playerListener);
            player.addListener(noOpListener);
            player.prepare();
        } catch (Exception e) {
            Log.e("VideoPlayerAdapter", e.toString());
            // Any exception during setup is logged and reported with code 101 and extra 0; player
            // may already be set if the failure came after build().
            if (errorListener != null) errorListener.onError(null, 101, 0);
        }
    }

    @Override
    public final int getBufferPercentage() {
        if (player == null) return 0;

        long totalBufferedDuration = player.getBufferedPosition();
        long totalDuration = player.getDuration();

        // either value is unset
        if (totalBufferedDuration == -9223372036854775807L || totalDuration == -9223372036854775807L) {
            return 0;
        }

        // A zero duration returns 100 rather than dividing by zero.
        if (totalDuration == 0) {
            return 100;
        }

        // The product is formed in long before dividing, then clamped to 0..100; for example 4500
        // ms buffered of 9000 ms gives 450000 / 9000 = 50.
        return Util.constrainValue((int) (totalBufferedDuration * 100 / totalDuration), 0, 100);
    }

    @Override
    public final int getCurrentPosition() {
        // Milliseconds are narrowed to int, so the value wraps past Integer.MAX_VALUE, about 24.8
        // days.
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    @Override
    public final int getDuration() {
        return player == null ? 0 : (int) player.getDuration();
    }

    @Override
    public final boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public final void seekTo(int time) {
        if (player == null) return;
        // Seeks to time milliseconds within the current window.
        player.seekTo(player.getCurrentWindowIndex(), time);
    }

}
