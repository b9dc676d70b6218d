package app.motion;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import mask.MaskStore;
import app.pelvilor.util.PelvilorUtils;

/*   This class holds the dynamic/mutable state information of the motion detector.
 */


public final class DetectorState
    implements SensitivityLevels
{

    // <editor-fold defaultstate="collapsed" desc="Constants">
    // assigned in a static block so that it is not a compile-time constant
    public static final int ZERO;

    // Number of "blocks" that the image is divided into vertically and horizontally (produces the total number of
    //       squares that the screen is divided into)
    private static final int NUM_VERTICAL_BLOCKS = 6;
    private static final int NUM_HORIZONTAL_BLOCKS = 10;

    private static final int SAMPLE_DECIMATION = 4;

    /**
     * Copied into the detector's frameWidth/frameHeight and used by FrameProcessTask to compute
     * samples per block.
     */
    private static final int JPEG_DOWNLOAD_WIDTH_IN_PIXELS = 480;
    private static final int JPEG_DOWNLOAD_HEIGHT_IN_PIXELS = 360;

    static {
        ZERO = 0;
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Global variables">
    public Bitmap frame; //original frame sent through byte array
    public boolean stillFrame;
    public MotionDetector detector = null;
    /**
     * Replaced by the parsed mask below, so this default only matters if parsing returns the same
     * reference.
     */
    public boolean[][] mask = new boolean[NUM_HORIZONTAL_BLOCKS][NUM_VERTICAL_BLOCKS];  // default all the cells in the mask to false
    public int sensitivity;
    public boolean frontFacing;
    public int autoAdjust;
    public MotionListener listener;
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Constructor">
    public DetectorState(SharedPreferences prefs, MotionListener theListener) {

        String.format("DEFAULT_WIDTH_IN_PIXELS=%s, DEFAULT_HEIGHT_IN_PIXELS=%s, PIXEL_SAMPLE_SPACING=%s", JPEG_DOWNLOAD_WIDTH_IN_PIXELS, JPEG_DOWNLOAD_HEIGHT_IN_PIXELS, SAMPLE_DECIMATION);
        if (theListener == null) {
            new Throwable();
        }

        //  Set local variables with values from preferences
        if (prefs != null) {
            // Later used as an index into the 11-entry threshold table, so the stored value must
            // be 0..10.
            sensitivity = PelvilorUtils.getPreferenceInt(prefs, "MotionSensitivity");
            frontFacing = prefs.getBoolean("FrontFacingCamera", false);

            // set the auto adjust setting
            autoAdjust = PelvilorUtils.getPreferenceInt(prefs, "AutoSensitivityAdjust");
        } else {
            new Throwable();
        }

        //  Translate the saved mask preference string into a more usable mask boolean array
        String maskPreferenceString = MaskStore.loadMaskString(prefs);
        mask = MaskStore.parseMask(maskPreferenceString);

        //  keep a copy of the calling activity for callbacks (i.e. alerts)
        MotionDetector theDetector;
        // The detector is built and given its frame size under this object's lock before being
        // published to the field.
        synchronized (this) {
            this.listener = theListener;

            theDetector = new MotionDetector(this);
            theDetector.frameWidth = JPEG_DOWNLOAD_WIDTH_IN_PIXELS;
            theDetector.frameHeight = JPEG_DOWNLOAD_HEIGHT_IN_PIXELS;
        }
        detector = theDetector;
    }
    // </editor-fold>

}
