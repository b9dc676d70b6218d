/*
 * Wraps VideoView to satisfy PlayerControls, returning itself as the surface view;
 * setViewAspectRatio ignores its argument, and layout and measuring pass straight through.
 */
package app.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import app.player.PlayerControls;

public final class CameraVideoView extends VideoView implements PlayerControls {
    protected CameraVideoView() {
        super(null);
    }

    public CameraVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setViewAspectRatio(float videoAspectRatio)
    {

    }
    
    @Override
    public final void layout(int l, int t, int r, int b) {
        // Adding 0 leaves the given bounds unchanged.
        super.layout(0 + l, 0 + t, 0 + r, 0 + b);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public View getVideoSurfaceView() {
        return this;
    }
    
}
