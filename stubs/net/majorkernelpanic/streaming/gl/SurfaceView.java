// Stand-in for libstreaming's net.majorkernelpanic.streaming.gl.SurfaceView, in the modified form
// the app was built with (libstreaming is not served by any registry). The real view runs an
// OpenGL thread that draws the camera's SurfaceTexture on screen and into the encoder surfaces;
// this plain stand-in only gives the camera a SurfaceTexture to fill and keeps the encoder
// surfaces and the video size the callers register. Nothing is drawn by it.
package net.majorkernelpanic.streaming.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class SurfaceView extends android.view.SurfaceView {

    /** Size of the video being previewed or recorded, set by the camera code. */
    public int videoWidth;
    public int videoHeight;

    private final Object mSyncObject = new Object();
    private final List<CodecSurface> mCodecSurfaces = new ArrayList<>();
    private SurfaceTexture mSurfaceTexture;
    private boolean mFrontFacingCamera;

    /** Told of each preview frame the view draws, as the 480 x 360 picture the motion detector scans. */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    public FrameListener frameListener;

    /** Draws one preview frame (480 x 360): here it only reaches the frame listener. */
    public void drawFrame(Bitmap frame) {
        FrameListener listener = frameListener;
        if (listener != null) {
            listener.onFrame(frame);
        }
    }

    public SurfaceView(Context context) {
        super(context);
    }

    public SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the texture the camera previews into; it stays until the view is detached. */
    public void startGLThread() {
        synchronized (mSyncObject) {
            if (mSurfaceTexture == null) {
                mSurfaceTexture = new SurfaceTexture(false);
            }
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        synchronized (mSyncObject) {
            return mSurfaceTexture;
        }
    }

    public void setFrontFacingCamera(boolean frontFacing) {
        mFrontFacingCamera = frontFacing;
    }

    /** Registers an encoder input surface of the given size together with the encoder's writer. */
    public void addMediaCodecSurface(int width, int height, Surface surface, Object writer) {
        synchronized (mSyncObject) {
            mCodecSurfaces.add(new CodecSurface(width, height, surface, writer));
        }
    }

    public void removeMediaCodecSurface() {
        synchronized (mSyncObject) {
            mCodecSurfaces.clear();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (mSyncObject) {
            mCodecSurfaces.clear();
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
        }
        super.onDetachedFromWindow();
    }

    private static final class CodecSurface {
        final int width;
        final int height;
        final Surface surface;
        final Object writer;

        CodecSurface(int width, int height, Surface surface, Object writer) {
            this.width = width;
            this.height = height;
            this.surface = surface;
            this.writer = writer;
        }
    }
}
