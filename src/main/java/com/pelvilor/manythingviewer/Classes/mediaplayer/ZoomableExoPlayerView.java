package com.pelvilor.manythingviewer.Classes.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import app.player.ZoomableImageView;

/**
 * A PlayerView whose video is drawn into a ZoomableImageView, so pinch zoom can scale the picture.
 * The view PlayerView made for the video is replaced by it in the content frame, and every player
 * set here renders into it.
 */
public class ZoomableExoPlayerView extends PlayerView {
    /**
     * Implemented by the objects that drive this view's player (VideoPlayerAdapter).
     */
    public interface ZoomListener {
    }

    public final ZoomableImageView zoomableView;

    public ZoomableExoPlayerView(Context context) {
        this(context, null);
    }

    public ZoomableExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        zoomableView = new ZoomableImageView(context);
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The zoomable surface takes the place of the default one (in the aspect-ratio frame).
        final View surface = super.getVideoSurfaceView();
        if (surface != null && surface.getParent() instanceof ViewGroup) {
            final ViewGroup contentFrame = (ViewGroup) surface.getParent();
            final int index = contentFrame.indexOfChild(surface);
            contentFrame.removeView(surface);
            contentFrame.addView(zoomableView, index, params);
        } else {
            addView(zoomableView, 0, params);
        }
    }

    @Override
    public View getVideoSurfaceView() {
        return zoomableView;
    }

    @Override
    public void setPlayer(Player player) {
        final Player oldPlayer = getPlayer();
        if (oldPlayer != null && oldPlayer != player) {
            oldPlayer.clearVideoTextureView(zoomableView);
        }
        super.setPlayer(player);
        // Set after PlayerView attached its own (removed) surface, so this one is the output.
        if (player != null) {
            player.setVideoTextureView(zoomableView);
        }
    }
}
