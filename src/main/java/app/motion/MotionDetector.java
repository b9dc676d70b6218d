package app.motion;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import detection.DetectorBase;
import app.live.MetadataQueue;
import app.live.SoundPlayer;
import app.pelvilor.util.PelvilorUtils;


/**
 * Block-based frame differencer: each call compares sampled pixels to the values stored from the
 * previous call and sums the per-pixel change per block. DetectorBase holds the thresholds, levels
 * and flags that FrameProcessTask reads and writes.
 */
public final class MotionDetector
    extends DetectorBase
{

    // <editor-fold defaultstate="collapsed" desc="Constants">
    // Number of "blocks" that the image is divided into vertically and horizontally (produces the total number of
    //       squares that the screen is divided into)
    private static final int NUM_VERTICAL_BLOCKS = 6;
    /**
     * 10 blocks of 48 px across and 6 blocks of 60 px down cover exactly a 480 x 360 frame;
     * changing any of these must keep that product equal to the frame size, or getPixel reads
     * outside the bitmap.
     */
    private static final int NUM_HORIZONTAL_BLOCKS = 10;

    // Size of one block in pixels
    private static final int BLOCK_WIDTH_IN_PIXELS = 48;
    /**
     * Both block sizes divide evenly by SAMPLE_DECIMATION, so every block gets the same number of
     * samples (12 x 15 = 180).
     */
    private static final int BLOCK_HEIGHT_IN_PIXELS = 60;

    // sample every 4th horizontal and vertical pixel
    private static final int SAMPLE_DECIMATION = 4;

    // Number of sampled pixels in a whole frame
    private static final int SAMPLE_COUNT = NUM_VERTICAL_BLOCKS * NUM_HORIZONTAL_BLOCKS
            * (BLOCK_WIDTH_IN_PIXELS / SAMPLE_DECIMATION) * (BLOCK_HEIGHT_IN_PIXELS / SAMPLE_DECIMATION);
    // </editor-fold>


    public final DetectorState state;

    /**
     * One RGB triple per sampled pixel, 60 blocks x 180 samples = 10800 rows, indexed in the same
     * block-by-block order that computeMotionScores scans. Starts all zero, so the first frame
     * scores against black.
     */
    public final int[][] referenceColors; //  3 for RGB


    // <editor-fold defaultstate="collapsed" desc="Current time in seconds">
    @Override
    public final long currentTimeSeconds() {
        // Integer division truncates, so alert start times have whole-second resolution.
        return System.currentTimeMillis() / 1000L;
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Constructor">
    public MotionDetector(DetectorState state) {
        super();
        this.state = state;
        if (DetectorState.ZERO == 0) {
        }
        // Sized from SAMPLE_COUNT; the scan loop must visit exactly this many samples or the index
        // runs out of range.
        referenceColors = new int[SAMPLE_COUNT][3];
    }
    // </editor-fold>


    @Override
    public final void reset() {
    }


    // <editor-fold defaultstate="collapsed" desc="Check listener">
    @Override
    public final void checkListener() {
        if ((this.state.listener != null)) {
        } else if (DetectorState.ZERO == 0) {
        }
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Send start alert">
    @Override
    public final void sendStartAlert(final long theAlertStartTime) {
        if (DetectorState.ZERO == 0) {
        }
        String.format("sendStartAlert: theAlertStartTime=%s, motionScore=%s", theAlertStartTime, this.motionScore);
        MetadataQueue.instance.eventBuilder.makeAlertEvent(theAlertStartTime, "motion");
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Update thresholds">
    @Override
    public final void updateThresholds() {
        if (DetectorState.ZERO == 0) {
        }
        this.levelThresholds = SensitivityLevels.thresholds;
        // sensitivity is used directly as an index, so it must lie in 0..10 or this throws
        // ArrayIndexOutOfBoundsException.
        this.threshold = this.levelThresholds[this.state.sensitivity];
        // autoAdjustFactor multiplies the reference score in FrameProcessTask; 0 turns that
        // subtraction off entirely.
        this.autoAdjustFactor = this.state.autoAdjust;
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Detect if front-facing camera">
    @Override
    public final boolean isFrontFacing() {
        return this.state.frontFacing;
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Motion scores">
    public final float[][] computeMotionScores() {
        // Returns the summed per-sample change for each block, indexed [row][column], and
        // overwrites the stored reference colors with this frame as it goes.
        float[][] motionScores = new float[NUM_VERTICAL_BLOCKS][NUM_HORIZONTAL_BLOCKS];
        // Runs across all blocks without resetting, so its order must match the block order in
        // which referenceColors was filled.
        int colorArrayIndex = 0;
        this.state.stillFrame = true;
        for (int i_y = 0; i_y < NUM_VERTICAL_BLOCKS; i_y++) {
            for (int i_x = 0; i_x < NUM_HORIZONTAL_BLOCKS; i_x++) {

                // reset motion total for this block
                motionScores[i_y][i_x] = 0;

                // Loop through/scan current block, computing the motion that should occur
                /*   Note: We are only "sampling" the pixel values (not checking every single one), so a fraction of the total pixels are measured within this block.
                  */
                if (DetectorState.ZERO == 0) {
                }
                // Blocks are laid out from pixel (0,0) with no offset, e.g. block (i_y=1, i_x=2)
                // covers x 96..143 and y 60..119.
                int startIndexX = i_x * BLOCK_WIDTH_IN_PIXELS;
                int endIndexX = startIndexX + BLOCK_WIDTH_IN_PIXELS;
                int startIndexY = i_y * BLOCK_HEIGHT_IN_PIXELS;
                int endIndexY = startIndexY + BLOCK_HEIGHT_IN_PIXELS;

                // scan/measure pixels in current block and compute motion rating for this block
                for (int row = startIndexY; row < endIndexY; row += SAMPLE_DECIMATION) {
                    for (int col = startIndexX; col < endIndexX; col += SAMPLE_DECIMATION) {
                        int pixelValue = this.state.frame.getPixel(col, row);

                        int tempR = Color.red(pixelValue);
                        int diffR = tempR - referenceColors[colorArrayIndex][0];
                        // Makes the difference non-negative; zero is unchanged, so the result is
                        // always the absolute value.
                        if (diffR < 1) {
                            diffR = diffR * -1;
                        }
                        int tempG = Color.green(pixelValue);
                        int diffG = tempG - referenceColors[colorArrayIndex][1];
                        if (diffG < 1) {
                            diffG = diffG * -1;
                        }
                        // A sample's change is the largest of its three channel changes, not their
                        // sum, so each sample adds 0..255 to the block total.
                        if (diffG > diffR) {
                            diffR = diffG;
                        }
                        int tempB = Color.blue(pixelValue);
                        int diffB = tempB - referenceColors[colorArrayIndex][2];
                        if (diffB < 1) {
                            diffB = diffB * -1;
                        }
                        if (diffB > diffR) {
                            diffR = diffB;
                        }
                        // Cleared by any changed sample, so after the scan it is true only if no
                        // sampled pixel of the whole frame changed.
                        if (diffR != 0) {
                            this.state.stillFrame = false;
                        }

                        // The reference is replaced each frame, so motion is measured against the
                        // previous frame only, not a long-term background.
                        referenceColors[colorArrayIndex][0] = Color.red(pixelValue);
                        referenceColors[colorArrayIndex][1] = Color.green(pixelValue);
                        referenceColors[colorArrayIndex][2] = Color.blue(pixelValue);
                        colorArrayIndex += 1;

                        // A block total ranges 0..180*255 = 45900, which fits in a float without
                        // loss.
                        motionScores[i_y][i_x] += diffR;

                    }
                }
            }
        }
        return motionScores;
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Notify motion">
    public final void notifyMotion(long theAlertStartTime) {
        // The cast assumes every listener is an ActivityCamera; any other MotionListener throws
        // ClassCastException here.
        if ((this.state.listener != null)) {
            ((ActivityCamera) this.state.listener).startAlert(theAlertStartTime, "motion");
        } else if (DetectorState.ZERO == 0) {
        }
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Play alert sound">
    public final void playAlertSound() {
        //  check for the need to play a sound on an alert
        if ((this.state.listener != null)) {
            ActivityCamera theActivity = (ActivityCamera) this.state.listener;
            // Sound stays off unless the preference exists and parses as true; any exception while
            // reading it also leaves it off.
            SharedPreferences prefs = theActivity.prefs;
            boolean localBool = false;
            //  Update from preferences if there is a saved value
            try {
                String localName = "PlaySoundOnAlert";
                boolean isName = prefs.contains(localName);
                if (isName) {
                    Object localValueString = PelvilorUtils.getPreferenceValue(prefs, localName);
                    boolean convertedValue = PelvilorUtils.toBoolean(localValueString);
                    localBool = convertedValue;
                }
            } catch (Exception e) {
                e.toString();
            }
            if (localBool) {
                SoundPlayer.playRecording(theActivity, null);
            }
        } else {
            if (DetectorState.ZERO == 0) {
            }
        }
    }
    // </editor-fold>

}
