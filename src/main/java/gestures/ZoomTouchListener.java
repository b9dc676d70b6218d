package gestures;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.player.ZoomableImageView;

/**
 * Pinch zoom and drag for a ZoomableImageView, between minScale and maxScale. While the picture is
 * not zoomed, a horizontal drag of more than 90 px is passed to gestureCallback as a swipe.
 */
public final class ZoomTouchListener implements View.OnTouchListener {
    public ZoomableImageView zoomableView;
    public float minScale = 1.0f;
    public float maxScale = 1.0f;
    public GestureCallback gestureCallback;

    public final ScaleGestureDetector scaleDetector;
    public float scale = 1.0f;
    public float translateX;
    public float translateY;
    public float touchStartX;
    public float lastX;
    public float lastY;
    public boolean isTracking;
    // Position of the zoomable view inside the touched view, set on each touch-down.
    public float offsetX;
    public float offsetY;

    public ZoomTouchListener(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (zoomableView == null) {
                    return false;
                }
                final float newScale = Math.max(minScale, Math.min(maxScale, scale * detector.getScaleFactor()));
                // Keeps the point under the fingers in place while the scale changes.
                final float focusX = detector.getFocusX() - offsetX;
                final float focusY = detector.getFocusY() - offsetY;
                translateX = focusX - (focusX - translateX) * (newScale / scale);
                translateY = focusY - (focusY - translateY) * (newScale / scale);
                scale = newScale;
                apply();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (zoomableView != null) {
                    final int[] touched = new int[2];
                    final int[] zoomed = new int[2];
                    view.getLocationOnScreen(touched);
                    zoomableView.getLocationOnScreen(zoomed);
                    offsetX = zoomed[0] - touched[0];
                    offsetY = zoomed[1] - touched[1];
                }
                touchStartX = lastX = event.getX();
                lastY = event.getY();
                isTracking = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger makes it a pinch, never a swipe.
                isTracking = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    if (scale > 1.0f && zoomableView != null) {
                        translateX += event.getX() - lastX;
                        translateY += event.getY() - lastY;
                        apply();
                    } else if (isTracking && gestureCallback != null) {
                        // A rightward drag goes to the next event (0), a leftward one to the
                        // previous (1); one drag navigates once.
                        if (event.getX() - touchStartX > 90.0f) {
                            isTracking = false;
                            gestureCallback.navigateEvent(0);
                        } else if (touchStartX - event.getX() > 90.0f) {
                            isTracking = false;
                            gestureCallback.navigateEvent(1);
                        }
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the drag from where it is.
                final int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Back to the unzoomed picture.
     */
    public void reset() {
        scale = 1.0f;
        translateX = 0;
        translateY = 0;
        if (zoomableView != null) {
            apply();
        }
    }

    /**
     * Moves the picture no further than its edges, then sets the transform on the view.
     */
    private void apply() {
        final float width = zoomableView.getWidth();
        final float height = zoomableView.getHeight();
        translateX = Math.min(0, Math.max(width - width * scale, translateX));
        translateY = Math.min(0, Math.max(height - height * scale, translateY));
        final Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        zoomableView.setTransform(matrix);
    }
}
