// Stand-in for libstreaming's VideoQuality (net.majorkernelpanic.streaming.video.VideoQuality),
// renamed into the app's package: the requested or actual width, height, frame rate and bit rate
// of the video, and the lookups against the camera's supported values.
package app.camera2;

import android.hardware.Camera;

import java.util.List;

public class RequestRunner implements Cloneable {
    public static final RequestRunner DEFAULT = new RequestRunner(176, 144, 20, 500000);

    public int width;
    public int height;
    public int framerate;
    public int bitrate;

    public RequestRunner(int width, int height, int framerate, int bitrate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        this.bitrate = bitrate;
    }

    @Override
    public RequestRunner clone() {
        return new RequestRunner(width, height, framerate, bitrate);
    }

    /** The supported preview size closest (by pixel count) to the one asked for. */
    public static RequestRunner closestSupported(Camera.Parameters parameters, RequestRunner quality) {
        RequestRunner v = quality.clone();
        int minDist = Integer.MAX_VALUE;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : sizes) {
            int dist = Math.abs(quality.width - size.width);
            if (dist < minDist) {
                minDist = dist;
                v.width = size.width;
                v.height = size.height;
            }
            if (quality.width == size.width && quality.height == size.height) {
                v.width = size.width;
                v.height = size.height;
                break;
            }
        }
        return v;
    }

    /** The supported fps range with the highest maximum, in camera units (fps * 1000). */
    public static int[] fpsRange(Camera.Parameters parameters) {
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        int[] max = ranges.get(0);
        for (int[] r : ranges) {
            if (r[1] > max[1] || (r[1] == max[1] && r[0] > max[0])) {
                max = r;
            }
        }
        return max;
    }
}
