// Stand-in for libstreaming's NV21Convertor (renamed in the app): turns the camera's NV21 preview
// frames into the YUV420 layout the chosen encoder takes (planar I420 or semi-planar NV12).
package encoder;

public class FrameConverter {
    public final int width;
    public final int height;
    /** Luma size, width * height; a whole frame is 1.5 times this. */
    public final int frameSize;
    public final boolean planar;
    private byte[] buffer;

    public FrameConverter(int width, int height, boolean planar) {
        this.width = width;
        this.height = height;
        this.frameSize = width * height;
        this.planar = planar;
    }

    public byte[] convert(byte[] data) {
        final int qFrameSize = frameSize / 4;
        if (buffer == null || buffer.length != frameSize * 3 / 2) {
            buffer = new byte[frameSize * 3 / 2];
        }
        if (data.length < frameSize + 2 * qFrameSize) return data;
        System.arraycopy(data, 0, buffer, 0, frameSize);
        if (planar) {
            // NV21 (VU interleaved) -> I420 (U plane, then V plane)
            for (int i = 0; i < qFrameSize; i++) {
                buffer[frameSize + i] = data[frameSize + i * 2 + 1];
                buffer[frameSize + qFrameSize + i] = data[frameSize + i * 2];
            }
        } else {
            // NV21 -> NV12: swap each V,U pair
            for (int i = 0; i < qFrameSize; i++) {
                buffer[frameSize + i * 2] = data[frameSize + i * 2 + 1];
                buffer[frameSize + i * 2 + 1] = data[frameSize + i * 2];
            }
        }
        return buffer;
    }
}
