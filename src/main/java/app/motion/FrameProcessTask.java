/*
 * Runs one frame through the motion detector. It stores the bitmap in the shared DetectorState,
 * gets per-block sums of colour change from computeMotionScores, normalizes them, subtracts a
 * slowly adapting per-block reference, and compares the result to the sensitivity threshold. All
 * bookkeeping lives in detector fields (peaks, references, motion and alert levels, counters and
 * flags), so each run depends on what earlier frames and the other tasks left there. A crossing
 * starts motion through notifyMotion, and the alert event is sent on a later run, once
 * ActivityCamera.alertActive is set and SetActiveTask has cleared holdStartAlert.
 */
package app.motion;

import android.graphics.Bitmap;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

/**
 * Run the motion detector on the supplied frame.
 */
public final class FrameProcessTask implements Runnable {

    // <editor-fold defaultstate="collapsed" desc="Static constants">
    private static final int NUM_VERTICAL_BLOCKS = 6;
    /**
     * computeMotionScores returns a 6 by 10 array, so these block counts must match it.
     */
    private static final int NUM_HORIZONTAL_BLOCKS = 10;
    /**
     * With a 480 by 360 frame this sample step gives 12 by 15 = 180 samples in each 48 by 60
     * block.
     */
    private static final int SAMPLE_DECIMATION = 4;
    // number of checks between updates of the reference scan
    private static final int THRESHOLD_AUTO_SET_INTERVAL = 20;
    // number of sensitivity threshold levels
    private static final int THRESHOLD_LEVEL_COUNT = 11;
    /**
     * At 1 it leaves the reference subtraction governed by autoAdjustFactor alone.
     */
    private static final int incrementColorAverage = 1;
    // </editor-fold>

    public final MotionController owner;
    /**
     * Only written into the shared state when run executes, so the bitmap must still be readable
     * then.
     */
    public final Bitmap frame;

    public FrameProcessTask(MotionController owner, Bitmap bitmap) {
        this.owner = owner;
        this.frame = bitmap;
    }


    @Override
    public final void run() {
        // Read once so the whole run works on one state even if a task replaces controller.state;
        // with no state the frame is dropped.
        final DetectorState theState = this.owner.state;

        if (theState != null) {

            theState.frame = frame;
            MotionDetector theDetector = theState.detector;
            int width = theDetector.frameWidth;
            int height = theDetector.frameHeight;
            //  holds current motion scan
            float motionScans[][] = new float[NUM_VERTICAL_BLOCKS][NUM_HORIZONTAL_BLOCKS];
            // computeMotionScores reads state.frame, so the frame must be stored first; it also
            // overwrites its per-sample colour references, so each run becomes the comparison base
            // for the next.
            motionScans = theDetector.computeMotionScores();

            final boolean checkStillFrame = theDetector.quickAdjust;
            // ignoreScan is cleared below only when quickAdjust is off, so while quickAdjust is
            // on, peaks and alert levels are frozen but references still adapt.
            if (checkStillFrame) {
                theDetector.ignoreScan = true;
            }


            //
            // Check to see if the new scan should start an alert by comparing it to the old scan
            //

            int tempMotion;

            // The divisor below is 4*4*60 = 960, so 480*360 = 172800 gives 180 samples per block.
            // A frame area under 960 would make it zero and the per-block division would throw.
            final int squaresLimit = (NUM_VERTICAL_BLOCKS * NUM_HORIZONTAL_BLOCKS);

            //  Number of sampled pixels per block (used to normalize the motion score of a block)
            int samplesPerBlock = (width * height) / (SAMPLE_DECIMATION * SAMPLE_DECIMATION * squaresLimit);

            char[] scanArray = new char[squaresLimit * 2 + 1];
            char[] referenceScanArray = new char[squaresLimit * 2 + 1];
            char[] motionScanArray = new char[squaresLimit * 2 + 1];

            final boolean[][] mask = theDetector.state.mask;

            // maxMotion holds the highest level of the current alert and is zeroed only while no
            // alert runs.
            if (!com.pelvilor.manythingrecorder.Activities.ActivityCamera.alertActive) {
                // no active alert: reset the alert maximum
                theDetector.maxMotion = 0;
            }

            //  largest detected motion score out of all the blocks
            int largestDetectedMotionScore = 0;
            // startAlert can also come from the lower bar used during an alert; needToPlaySound
            // only from a full threshold crossing.
            boolean startAlert = false;
            boolean needToPlaySound = false;

            for (int i_y = 0; i_y < NUM_VERTICAL_BLOCKS; i_y++) {
                for (int i_x = 0; i_x < NUM_HORIZONTAL_BLOCKS; i_x++) {

                    if (!com.pelvilor.manythingrecorder.Activities.ActivityCamera.alertActive) {
                        theDetector.alertLevels[i_y][i_x] = 0;
                    }

                    // Masked blocks skip all of the following, so they never raise the frame
                    // maximum, peaks or references.
                    if (mask[i_y][i_x]) {

                        // this block is masked out, so set the "motion" to zero
                        theDetector.motionLevels[i_y][i_x] = 0;
                    } else {
                        // note: we are doing integer division here => floor(...)
                        tempMotion = ((int) motionScans[i_y][i_x]) / samplesPerBlock;
                        // This uses the score before the reference is subtracted; it feeds only
                        // the display score at the end.
                        if (tempMotion > largestDetectedMotionScore) {
                            largestDetectedMotionScore = tempMotion;
                        }

                        // store the largest scan
                        if (theDetector.checkCount == 0) {

                            // reset largest check
                            theDetector.peakScores[i_y][i_x] = 0;
                        }

                        // Peaks collect the highest score over the 21 runs of one reference cycle
                        // (checkCount 0 to 20); scans flagged ignoreScan are left out.
                        if (tempMotion > theDetector.peakScores[i_y][i_x]) {
                            if (!theDetector.ignoreScan) {
                                theDetector.peakScores[i_y][i_x] = tempMotion;
                            }
                        }

                        // set the scan for this block
                        theDetector.motionLevels[i_y][i_x] = tempMotion - theDetector.referenceScores[i_y][i_x] * incrementColorAverage * theDetector.autoAdjustFactor;

                        // Example: score 30, reference 12, autoAdjustFactor 1 gives 18. With
                        // factor 0 (SetNightModeTask sets autoAdjust to 0, which updateThresholds
                        // copies) the reference is ignored and the level is 30.
                        if (theDetector.motionLevels[i_y][i_x] < 0) {
                            theDetector.motionLevels[i_y][i_x] = 0;
                        }

                        // look at the current values vs. the set of "alert" values...
                        if ((theDetector.motionLevels[i_y][i_x] > theDetector.threshold) && (!theDetector.ignoreScan)) {

                            // alertLevels keeps each block's highest level since the alert began,
                            // and maxMotion keeps the highest level over all blocks.
                            if (theDetector.motionLevels[i_y][i_x] > theDetector.alertLevels[i_y][i_x]) {

                                // set the absolute alert maximum
                                theDetector.alertLevels[i_y][i_x] = theDetector.motionLevels[i_y][i_x];

                                if (theDetector.motionLevels[i_y][i_x] > theDetector.maxMotion) {
                                    theDetector.maxMotion = theDetector.motionLevels[i_y][i_x];
                                }
                            }

                            //  flag that motion was detected
                            startAlert = true;
                            needToPlaySound = true;
                        }

                        // During an alert, a block also keeps the alert going above half the
                        // threshold and above levelThresholds[1]; this lower bar does not trigger
                        // the sound.
                        if (com.pelvilor.manythingrecorder.Activities.ActivityCamera.alertActive) {

                            // while an alert is active, half the sensitivity level is enough
                            if ((theDetector.motionLevels[i_y][i_x] > (theDetector.threshold / 2)) && (theDetector.motionLevels[i_y][i_x] > theDetector.levelThresholds[1]) && (!theDetector.ignoreScan)) {
                                startAlert = true;
                            }
                        }

                        // Only adjust the reference scan every THRESHOLD_AUTO_SET_INTERVAL checks
                        if (theDetector.checkCount >= THRESHOLD_AUTO_SET_INTERVAL) {

                            // The reference moves a tenth of the gap toward the peak once per
                            // cycle.
                            double tempThresholdCalculation = 0;

                            int tempi = theDetector.peakScores[i_y][i_x] - theDetector.referenceScores[i_y][i_x];

                            if (tempi > 0) {

                                // the largest scan is above the reference: raise the reference
                                double d1 = tempi;
                                double d2 = 0.10;
                                double d3 = (d1 * d2) + 1.00;
                                // Rising example: peak 50, reference 10 gives 10 + 40*0.1 + 1 =
                                // 15; the extra 1 makes even a gap under 10 raise it by at least
                                // one.
                                tempThresholdCalculation = d3 + theDetector.referenceScores[i_y][i_x];
                                theDetector.referenceScores[i_y][i_x] = (int) tempThresholdCalculation;

                            } else {

                                // otherwise slowly decay the reference
                                double d1 = tempi;
                                double d2 = 0.10;

                                double d3 = d1 * d2;
                                // Falling example: peak 0, reference 15 gives 13.5, truncated to
                                // 13; the cast drops reference 5 to 4 and 1 to 0, while a gap of 0
                                // leaves it unchanged.
                                tempThresholdCalculation = d3 + theDetector.referenceScores[i_y][i_x];
                                theDetector.referenceScores[i_y][i_x] = (int) tempThresholdCalculation;
                            }
                        }
                    }
                }
            }

            // update motion cycle state
            if (theDetector.checkCount >= THRESHOLD_AUTO_SET_INTERVAL) {
                // At 20 the references were just updated, and restarting at 0 makes the next run
                // reset the peaks.
                theDetector.checkCount = 0;
            } else {
                theDetector.checkCount++;
            }

            // Adjust the threshold index up to match the alert maximum
            for (int i4 = 0; i4 < THRESHOLD_LEVEL_COUNT; i4++) {
                // motionScore becomes the highest index whose level is below maxMotion: maxMotion
                // 15 with levels 0, 6, 8, 11, 14, 17 gives 4. With maxMotion 0 even index 0 fails,
                // so the old score is kept.
                if (theDetector.levelThresholds[i4] < theDetector.maxMotion) {
                    theDetector.motionScore = i4;
                } else {
                    break;
                }
            }

            // An ignoreScan set by quickAdjust is released here, so the next run counts again.
            if (!theDetector.quickAdjust) {
                if (theDetector.ignoreScan) {
                    theDetector.ignoreScan = false;
                }
            }

            //  no alerts on the first frame
            if (theDetector.firstFrame) {
                theDetector.motionActive = false;
                theDetector.startAlertPending = false;
            }

            // The event is sent only once an alert is active and holdStartAlert, raised when
            // motion started, has been cleared by SetActiveTask. It carries the start time saved
            // then, not the current time.
            if (theDetector.startAlertPending && com.pelvilor.manythingrecorder.Activities.ActivityCamera.alertActive && !theDetector.holdStartAlert) {

                // Cleared first so each start sends the event once.
                theDetector.startAlertPending = false;

                int replacement_i = 0;

                // the scan characters are read but not used
                for (int replacement_i_y = 0; replacement_i_y < NUM_VERTICAL_BLOCKS; replacement_i_y++) {
                    for (int replacement_i_x = 0; replacement_i_x < NUM_HORIZONTAL_BLOCKS; replacement_i_x++) {

                        if (mask[replacement_i_y][replacement_i_x]) {
                            char scanChar = scanArray[replacement_i];
                        } else {
                            char scanChar = scanArray[replacement_i];
                            int alertLevel = theDetector.alertLevels[replacement_i_y][replacement_i_x];
                        }
                        replacement_i += 2;
                    }
                }
                theDetector.sendStartAlert(theDetector.alertStartTime);
            }

            theDetector.frameCount++;

            // frameCount is raised before the test, so a start needs more than 8 counted frames.
            // It also needs an enabled detector: RestartTask and RecreateTask enable it, ResetTask
            // disables it.
            if (startAlert && theDetector.enabled && theDetector.frameCount > 8) {

                // Stays set until SetRecordingTask clears it.
                theDetector.motionDetected = true;

                // A new start needs no running alert and motion not already active; it raises the
                // hold and the pending flag used above.
                if (!com.pelvilor.manythingrecorder.Activities.ActivityCamera.alertActive && !theDetector.motionActive) {

                    theDetector.motionActive = true;
                    theDetector.holdStartAlert = true;

                    theDetector.startAlertPending = true;

                    long theTime = theDetector.currentTimeSeconds();
                    // alertStartTime is kept for the later sendStartAlert, and notifyMotion passes
                    // it to the listener cast to ActivityCamera.
                    theDetector.notifyMotion(theDetector.alertStartTime = theTime);

                    int replacement_i = 0;

                    // the scan characters are read but not used
                    for (int replacement_i_y = 0; replacement_i_y < NUM_VERTICAL_BLOCKS; replacement_i_y++) {
                        for (int replacement_i_x = 0; replacement_i_x < NUM_HORIZONTAL_BLOCKS; replacement_i_x++) {
                            if (mask[replacement_i_y][replacement_i_x]) {
                                char motionChar = motionScanArray[replacement_i];
                                char referenceChar = referenceScanArray[replacement_i];

                                //   masked blocks get no alert value
                                theDetector.alertLevels[replacement_i_y][replacement_i_x] = 0;
                            } else {
                                char motionChar = motionScanArray[replacement_i];
                                int motionLevel = theDetector.motionLevels[replacement_i_y][replacement_i_x];
                                char referenceChar = referenceScanArray[replacement_i];
                                int referenceLevel = theDetector.referenceScores[replacement_i_y][replacement_i_x];
                                //   Set alert value
                                theDetector.alertLevels[replacement_i_y][replacement_i_x] = theDetector.motionLevels[replacement_i_y][replacement_i_x];
                                // Alert levels restart from this run's levels, and maxMotion can
                                // only rise here.
                                if (theDetector.alertLevels[replacement_i_y][replacement_i_x] > theDetector.maxMotion) {
                                    //  increment max
                                    theDetector.maxMotion = theDetector.motionLevels[replacement_i_y][replacement_i_x];
                                }
                            }
                            replacement_i += 2;
                        }
                    }
                }
            } else {
                // Motion ends only on a run with no crossing while no alert runs. A crossing held
                // back by enabled or frameCount leaves motionActive as it is.
                if (!startAlert && theDetector.motionActive && !com.pelvilor.manythingrecorder.Activities.ActivityCamera.alertActive) {
                    theDetector.motionActive = false;

                    theDetector.currentTimeSeconds();

                    // Adjust the threshold index up to match the alert maximum
                    for (int i4 = 0; i4 < THRESHOLD_LEVEL_COUNT; i4++) {
                        if (theDetector.levelThresholds[i4] < theDetector.maxMotion) {
                            theDetector.motionScore = i4;
                        } else {
                            break;
                        }
                    }
                }
            }

            if (needToPlaySound) {
                // Runs on every run with a full crossing, so the sound preference is read again
                // each time.
                theDetector.playAlertSound();
            }
            int motionScoreMaximum = largestDetectedMotionScore;
            float motionScoreMaximum_float = (float) motionScoreMaximum;

            // This boosts small maxima toward double while keeping the ends: m = 51 gives (204/255
            // + 1) * 51 = 91.8, m = 0 gives 0, m = 255 gives 255. It rises over 0 to 255, the
            // range of a per-sample channel difference.
            float scaledMotionScore = ((255 - motionScoreMaximum_float) / 255 + 1) * motionScoreMaximum_float;

            // Track the motion score (not on the first frame)
            if (!theDetector.firstFrame) {
                theDetector.displayScore = scaledMotionScore;
            }
            // reset the first frame flag
            theDetector.firstFrame = false;
        }
    }

}
