package detection;

/**
 * State shared by the motion detector and FrameProcessTask: per-block levels on the 6 x 10 grid
 * (indexed [row][column]), the thresholds from the sensitivity table, and the alert flags.
 */
public abstract class DetectorBase {
    public static final int ROWS = 6;
    public static final int COLUMNS = 10;

    public boolean enabled = false;
    public int frameWidth;
    public int frameHeight;

    public final int[][] motionLevels = new int[ROWS][COLUMNS];
    public final int[][] alertLevels = new int[ROWS][COLUMNS];
    public final int[][] peakScores = new int[ROWS][COLUMNS];
    public final int[][] referenceScores = new int[ROWS][COLUMNS];

    /** Set by updateThresholds from the sensitivity table. */
    public int[] levelThresholds;
    public int threshold;
    public int autoAdjustFactor;
    public int maxMotion;
    public int motionScore;
    public int checkCount;
    public int frameCount;

    public boolean quickAdjust = false;
    public boolean ignoreScan = false;
    public boolean firstFrame = true;
    public boolean motionActive = false;
    public boolean startAlertPending = false;
    public boolean holdStartAlert = false;
    public boolean motionDetected = false;
    public long alertStartTime;
    public float displayScore;

    public abstract long currentTimeSeconds();

    public abstract void reset();

    public abstract void checkListener();

    public abstract void sendStartAlert(long alertStartTime);

    public abstract void updateThresholds();

    public abstract boolean isFrontFacing();

    /** Clears the levels, counters and alert flags, as for a new first frame. */
    public final void resetDetection() {
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < COLUMNS; x++) {
                motionLevels[y][x] = 0;
                alertLevels[y][x] = 0;
                peakScores[y][x] = 0;
                referenceScores[y][x] = 0;
            }
        }
        maxMotion = 0;
        motionScore = 0;
        checkCount = 0;
        frameCount = 0;
        ignoreScan = false;
        firstFrame = true;
        motionActive = false;
        startAlertPending = false;
        holdStartAlert = false;
        motionDetected = false;
        alertStartTime = 0;
        displayScore = 0;
        reset();
    }
}
