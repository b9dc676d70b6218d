package com.pelvilor.manythingviewer.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorMaterialProgressBar;
import com.pelvilor.manythingviewer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.HttpUtil;
import app.header.HeaderBar;
import app.live.S3UploadConfig;
import app.live.AppConfig;
import util.IoUtils;
import app.ui.handlers.ProgressUpdater;
import app.ui.handlers.SiteSurveyRefresher;
import app.ui.handlers.ThresholdAnimator;
import app.pelvilor.util.PelvilorUtils;

/**
 * Runs a repeated upload speed test against the stream's S3 bucket, then saves the average speed
 * and how many cameras that speed can carry at the low and high frame rates.
 */
public class ActivitySiteSurvey extends ActivityPelvilorActivity {
    public final String logTag = "ActivitySiteSurvey";

    // Set when the survey was opened from the tools menu.
    public static boolean fromTools = false;

    // worker thread for the speed test updates
    public HandlerThread workerThread;
    // handler on the worker thread
    public Handler workerHandler;

    // Global variables for the high and low fps settings to use in the
    // preset speed test run.
    public int lowFps, highFps;

    // Global variables specific to the upload speed test:
    public long testFileSize = 0;
    /**
     * Seconds, fraction included: set from the current millis divided by 1000.0.
     */
    public double uploadStartSeconds;
    /**
     * Average speed after the previous sample, in kbps; starts at 0, so the first sampled
     * difference equals the whole average.
     */
    public int lowKbps;
    /**
     * Created on the init thread before the first upload; averageSpeed and maxCamerasForFps read
     * it and assume it is set.
     */
    public ArrayList<Double> speedSamples;
    /**
     * The first successful upload only raises this to 1 and is not sampled; every later success
     * adds one sample.
     */
    public int attemptCount;

    //UI Components:
    public HeaderBar headerBar;
    public RelativeLayout continueButton, skipButton, resultBoxHolder;
    public Typeface boldTypeface, lightTypeface;
    public TextView topText, infoText, skipButtonText, continueText, speedText;
    public ProgressBar progressBar;
    public PelvilorMaterialProgressBar topProgressBar;
    public TextView resultsTopText, results4kFramerateText, resultsHighFramerateText,
            resultsLowFramerateText, results4kFramerateValue, resultsHighFramerateValue,
            resultsLowFramerateValue;

    // SharedPreferences Data:
    public SharedPreferences prefs;
    /**
     * Set in onDestroy; runUploadTest checks it on entry and only there, so an upload already in
     * flight still finishes.
     */
    public boolean destroyed = false;

    // flag for ensuring we aren't creating multiple identical videos.
    public boolean uploading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When this returns true, onCreate stops right after super.onCreate; views, the worker
        // thread and the test are set up only when it returns false.
        boolean locked = lockPortraitOrientation();

        super.onCreate(savedInstanceState);
        if (locked) {
            return;
        }

        setContentView(R.layout.activity_site_survey);

        // Page view analytics logging
        AnalyticsLogger.logPageView("site_survey_v");

        // Variable context settings & assignments:
        lightTypeface = PelvilorUtils.getTypefaceByIndex(0);
        boldTypeface = PelvilorUtils.getTypefaceByIndex(2);

        RelativeLayout ActionBar = (RelativeLayout) findViewById(R.id.header);
        headerBar = new HeaderBar(ActionBar, ActivitySiteSurvey.this);
        headerBar.setCenterTextVisibility(View.VISIBLE);
        headerBar.centerText.setText(getResources().getString(R.string.speed_test));

        topText = (TextView) findViewById(R.id.topText);
        infoText = (TextView) findViewById(R.id.infoText);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        topProgressBar = (PelvilorMaterialProgressBar) findViewById(R.id.topProgressBar);
        continueButton = (RelativeLayout) findViewById(R.id.continueButton);
        resultBoxHolder = (RelativeLayout) findViewById(R.id.resultBoxHolder);
        skipButton = (RelativeLayout) findViewById(R.id.skipButton);
        speedText = (TextView) findViewById(R.id.speedText);
        continueText = (TextView) findViewById(R.id.continueText);

        resultsTopText = (TextView) findViewById(R.id.resultsTopText);
        results4kFramerateText = (TextView) findViewById(R.id.results4kFramerateText);
        results4kFramerateValue = (TextView) findViewById(R.id.results4kFramerateValue);
        resultsHighFramerateText = (TextView) findViewById(R.id.resultsHighFramerateText);
        resultsHighFramerateValue = (TextView) findViewById(R.id.resultsHighFramerateValue);
        resultsLowFramerateText = (TextView) findViewById(R.id.resultsLowFramerateText);
        resultsLowFramerateValue = (TextView) findViewById(R.id.resultsLowFramerateValue);

        skipButtonText = (TextView) findViewById(R.id.skipButtonText);
        // fromTools is static, so its value outlives this activity; it is cleared only when the
        // user leaves through the tools path.
        if (fromTools) {
            skipButtonText.setText(getResources().getString(R.string.cancel));
            continueText.setText(getResources().getString(R.string.back));
        } else {
            skipButtonText.setText(getResources().getString(R.string.skip));
            continueText.setText(getResources().getString(R.string._continue));
        }

		/* Apply theme tint to the continue button */
        PelvilorUtils.applyThemeTint((RelativeLayout) findViewById(R.id.continueButton), 0);

		/* Apply Typefaces And/Or Styles */
        topText.setTypeface(boldTypeface);
        infoText.setTypeface(lightTypeface);
        speedText.setTypeface(boldTypeface);
        continueText.setTypeface(lightTypeface);
        skipButtonText.setTypeface(lightTypeface);
        resultsTopText.setTypeface(boldTypeface);
        results4kFramerateText.setTypeface(lightTypeface);
        results4kFramerateValue.setTypeface(boldTypeface);
        resultsHighFramerateText.setTypeface(lightTypeface);
        resultsHighFramerateValue.setTypeface(boldTypeface);
        resultsLowFramerateText.setTypeface(lightTypeface);
        resultsLowFramerateValue.setTypeface(boldTypeface);

        TextView hint = (TextView) findViewById(R.id.hint);
        hint.setTypeface(lightTypeface);

        // Results and continue stay hidden until the test finishes; the skip button is the only
        // action while it runs.
        resultBoxHolder.setVisibility(View.INVISIBLE);
        continueButton.setVisibility(View.INVISIBLE);

        // create the worker thread for the speed test updates
        workerThread = new HandlerThread(logTag);
        workerThread.start();

        // handler running on the worker thread
        workerHandler = new Handler(workerThread.getLooper());

        // Store prefs:
        prefs = AccountManager.instance.prefs;

        // Skip and continue share one listener, so both save whatever samples exist at the moment
        // of the tap.
        continueButton.setOnClickListener(clickListener);
        skipButton.setOnClickListener(clickListener);

		/* Initial details */
        lowFps = 4;
        highFps = 10;

        // The uploads run on this plain thread, not on the UI thread; runUploadTest calls itself,
        // so the whole test runs on this one thread, or on the one a failed upload's retry starts.
        Thread initThread = new Thread() {
            @Override
            public void run() {

                // Starting size is the low-fps estimate: 4 fps gives 102400 bytes.
                testFileSize = (long) estimateFileSize(lowFps);
                speedSamples = new ArrayList<Double>();
                attemptCount = 0;

                // Initiate the testing sequence:
                runUploadTest();
            }
        };

        initThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Quitting the looper drops anything still queued; posts made after this are not run.
        if (workerThread != null) {
            workerThread.interrupt();
            workerHandler.removeCallbacks(null);
            workerHandler.getLooper().quit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Activate discovery manager:
        ActivityIPCameraDiscovery.cameraDiscoveryActive = true;
    }

    /**
     * Returns the stream bitrate in kbps for one of the listed frame rates, or 0 for any other
     * value.
     */
    public static int bitrateForFps(int fps) {
        HashMap<Integer, Integer> kbpsForFps = new HashMap<Integer, Integer>();
        kbpsForFps.put(4, 160);
        kbpsForFps.put(6, 200);
        kbpsForFps.put(7, 267);
        kbpsForFps.put(10, 400);
        kbpsForFps.put(16, 640);
        kbpsForFps.put(20, 800);

        // lookup the current rate:
        int currKbps = 0;

        if (kbpsForFps.containsKey(fps)) {
            currKbps = kbpsForFps.get(fps);
        }

        return currKbps;
    }

    /**
     * Returns the estimated file size for a chunk of at least 5 seconds
     * @param fps the fps setting the file would have.
     * @return the estimated file size in bytes
     */
    public static int estimateFileSize(int fps) {
        // Estimate the per-second byte usage first
        int bitrateInKbps = bitrateForFps(fps);

        // build the keyframe lookup:
        HashMap<Integer, Integer> kfInterval = new HashMap<Integer, Integer>();
        kfInterval.put(4, 20);
        kfInterval.put(6, 24);
        kfInterval.put(7, 24);
        kfInterval.put(10, 20);
        kfInterval.put(16, 20);
        kfInterval.put(20, 20);

        // Minimum length in seconds
        int multiplier = 5;

        int frameCount = 0;
        if (kfInterval.containsKey(fps)) {
            frameCount = kfInterval.get(fps);
        }

        // Integer division: 24 frames at 7 fps gives 3, not 3.43. An fps of 0 throws
        // ArithmeticException here.
        int kfIntervalSec = frameCount / fps;

        // Example, estimate for 24 frames/8fps
        // Length = ceiling(5 / (24/8)) * (24/8)
        // = ceiling(5 / 3) * 3
        // = ceiling(1.66667) * 3
        // = 2*3 = 6;

        double intervalsPerRecord = Math.ceil((float) multiplier / kfIntervalSec);
        double lengthOfKfInSeconds = kfIntervalSec;
        // Worked values: 4 fps gives 20/4 = 5, ceil(5/5) = 1 interval, 5 s; 10 fps gives 20/10 =
        // 2, ceil(5/2) = 3 intervals, 6 s.
        int estimatedFileLength = (int)(intervalsPerRecord * lengthOfKfInSeconds);

        int estimatedKbps = bitrateInKbps * estimatedFileLength;
        // kbps times seconds gives kilobits; times 1024 and divided by 8 gives bytes. 4 fps: 160 *
        // 5 = 800, then 800 * 128 = 102400 bytes. 10 fps: 400 * 6 = 2400, then 307200 bytes.
        int estimatedFileSize = estimatedKbps * 1024 / 8;

        String.format("fps: %s, kfi: %s, kfis: %s, length: %s, fileSize: %s", fps, frameCount, kfIntervalSec, estimatedFileLength, estimatedFileSize);

        return estimatedFileSize;
    }

    /**
     * Returns the average upload speed from all samples.
     * @return the average upload speed in kilobits per second
     */
    public double averageSpeed() {
        // Returns 0 when there are no samples, so saving before the first sample stores a speed of
        // 0.
        double accumulatedSpeed = 0, numSamples = 0;
        for (int i = 0; i < speedSamples.size(); i++) {
            accumulatedSpeed += speedSamples.get(i);
            numSamples++;
        }

        if (numSamples > 0) return accumulatedSpeed / numSamples;
        else return 0;
    }

    public int maxCamerasForFps(int fps) {
        int speedInKbps = (int) averageSpeed();
        int bitRateInKbps = bitrateForFps(fps);
        // Integer division rounds down. An fps missing from the bitrate table makes bitRateInKbps
        // 0 and this throws ArithmeticException.
        int maxCameras = speedInKbps / bitRateInKbps;

        // Example:
        // Max cameras on a 3289 kbps line for 4 fps (160 kbps) is: 20
        String.format("Max cameras on a %s kbps line for %s fps (%s kbps) is: %s", speedInKbps, fps, bitRateInKbps, maxCameras);
        return maxCameras;
    }

    /**
     * Uploads a dummy video to measure the bandwidth and keeps appending to the speedSamples list,
     * growing the file after each sample until it exceeds the high-fps size estimate.
     */
    public void runUploadTest() {
        // This check is the only way the test stops when uploads keep failing: the failure branch
        // at the end retries with no limit.
        if (destroyed) {
            return;
        }

        boolean success = false;

        String.format("Uploading video of size: %s.01f", ((testFileSize / 1024.0f) / 1024.0f));

        final File videoFile;
        final JSONObject videoEntry;
        // Put info from the video into a FileEntry object:
        long vPfilesize = testFileSize;

        // The flag is set and cleared within this same call, so on this single thread the check
        // always passes; with two threads it would let only one build and send the file.
        if (!uploading) {
            // Used to build the path, and the loader metadata:
            videoEntry = new JSONObject();

            try {
                // Fixed placeholder metadata; only token, filesize and streamname below change
                // between runs.
                videoEntry.put("bitrate", "700");
                videoEntry.put("codec", "AAC/H.264:Baseline(66) 3.0");
                videoEntry.put("contains_audio", "1");
                videoEntry.put("contains_video", "1");
                videoEntry.put("endt", "0");
                videoEntry.put("length", "0");
                videoEntry.put("mode", "normal");
                videoEntry.put("path", "");
                videoEntry.put("session", "0");
                videoEntry.put("startt", "0");
            } catch (JSONException jsonException) {
                jsonException.toString();
            }

            // Set up the alert object:
            JSONObject alert = new JSONObject();
            try {
                alert.put("aud", "0");
                alert.put("endt", "0");
                alert.put("id", "0");
                alert.put("rom", "1");
                alert.put("smx", "0a");
                alert.put("startt", "0");
                alert.put("type", "motion");

                // and add it to the video record:
                videoEntry.put("alert", alert);
            } catch (JSONException jsonException) {
                jsonException.toString();
            }

            // Example: Loaded from videos db: {"path":"", "startt":"0", "endt":"0", "length":"0",
            // "session":"0", "mode":"normal", "bitrate":"700", "codec":"AAC/H.264:Baseline(66) 3.0",
            // "contains_audio":"1", "contains_video":"1", "alert":{"aud":"0", "endt":"0", "id":"0",
            // "rom":"1", "smx":"0a", "startt":"0", "type":"motion"}}
            String.format("Loaded from videos db: %s", videoEntry.toString());

            // The int cast assumes the test size fits in an int; the largest size used is 317440
            // bytes.
            int fileSizeLoop = (int) vPfilesize;
            int copyBufferSize = 1024;
            int totalBytesCopied = 0, buflen = 0, curlen = fileSizeLoop;

            // The same file name is reused for every attempt, so each run overwrites the last
            // file.
            videoFile = new File(this.getFilesDir() + "/" + "dummy.mp4");

            // If this file exists; delete it:
            if (videoFile.exists()) videoFile.delete();

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(videoFile);

                // Writes zero bytes in 1024-byte blocks plus a final short block. Example: 102400
                // bytes is exactly 100 full blocks.
                while (totalBytesCopied < curlen) {
                    buflen = curlen - totalBytesCopied;
                    if (buflen > copyBufferSize) {
                        fos.write(new byte[copyBufferSize]);
                        totalBytesCopied += copyBufferSize;
                    } else {
                        fos.write(new byte[buflen]);
                        totalBytesCopied += buflen;
                    }
                }
            } catch (IOException exc) {
                exc.toString();
            } finally {
                IoUtils.closeQuietly(fos);
            }

            // If the file exists, upload it
            if (videoFile.exists()) {
                uploading = true;

                try {
                    // Add an authtoken to the videoProp list:
                    videoEntry.put("token", AccountManager.instance.authToken);

                    // Note the file size in the remote meta video:
                    videoEntry.put("filesize", vPfilesize);

                    AppConfig streamConfig = AppConfig.INSTANCE;
                    videoEntry.put("streamname", streamConfig.streamName);

                    // endt is always "0" here, so the object key is built from a start time of 0.
                    long startt = videoEntry.getLong("endt");

                    // Build the upload configuration:
                    S3UploadConfig s3 = streamConfig.streamInfo;

                    // Build the key path:
                    String keyPath = S3UploadConfig.buildObjectPath(startt, streamConfig.uid);

                    // Assign the params to that object:
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("AWSAccessKeyId", s3.awsAccessKeyId);
                    data.put("acl", "private");
                    data.put("key", keyPath);
                    data.put("policy", s3.awsPolicy);
                    data.put("signature", s3.awsCertificate);
                    // The metadata travels as an S3 form field holding the whole JSON record,
                    // token included.
                    data.put("x-amz-meta-videodata", videoEntry.toString());

                    // Start the upload timer
                    uploadStartSeconds = System.currentTimeMillis() / 1000.0; // In seconds!

                    System.currentTimeMillis();

                    HttpUtil.Response response = HttpUtil.uploadVideo(s3.awsS3BucketUrl, "",
                        videoFile, null, data, null);

                    System.currentTimeMillis();

                    success = PelvilorUtils.isSuccessStatus(response.code);

                } catch (JSONException exc) {
                    exc.toString();
                }
            }
            // Cleared on every path, including a JSONException, before the result is handled.
            uploading = false;
        }   // if (!uploading)

        if (success) {
            attemptCount++;

            if (attemptCount == 1) {
                // The first upload is not sampled; run the test again:
                runUploadTest();
            } else {
                // timeTaken is the elapsed time in seconds, with the fraction of a second kept.
                double timeTaken = (System.currentTimeMillis() / 1000.0) - uploadStartSeconds;
                // Bytes times 8, divided by seconds, divided by 1024 gives kbps. Example: 102400
                // bytes in 2 s is 400 kbps.
                double kbps = (testFileSize * 8.0f) / timeTaken / 1024;

                String.format("Size: %s, Time: %s, kbps: %s", testFileSize, timeTaken, kbps);

                speedSamples.add(kbps);

                int currKbps = (int) averageSpeed();
                // This is the absolute difference between the new average and the previous one,
                // passed to the animator.
                int diff = 0;
                if (currKbps > lowKbps) {
                    diff = currKbps - lowKbps;
                } else {
                    diff = lowKbps - currKbps;
                }

                // Refresh the counter:
                workerHandler.post(new ThresholdAnimator(this, currKbps, lowKbps, timeTaken, diff));

                // Grow the test file by a twentieth of the low-to-high size range:
                int smallAmount = estimateFileSize(lowFps);
                int largeAmount = estimateFileSize(highFps);
                // (307200 - 102400) / 20 = 10240 bytes added to the file after each sample.
                int deltaAmount = (int) (largeAmount - smallAmount) / 20;

                lowKbps = currKbps;
                testFileSize += deltaAmount;

                // Progress is measured against 23 attempts
                float percentToComplete = (float) attemptCount / 23;

                String.format("progress: %s (%s / %s)", percentToComplete, attemptCount, 23);

                runOnUiThread(new ProgressUpdater(this, percentToComplete));

                // Uses <=, so a file exactly at the high estimate (307200) is still uploaded and
                // sampled once more.
                if (testFileSize <= largeAmount) {
                    runUploadTest();
                } else {
                    workerHandler.post(new SiteSurveyRefresher(this));
                }
            }
        } else {
            // A failed upload retries at the same size a second later, on a new thread, so the
            // retries neither spin nor deepen this stack; it does not count as an attempt.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.toString();
                    }
                    runUploadTest();
                }
            }.start();
        }
    }

    /**
     * Also runs while the test thread may still be uploading; results reflect only the samples
     * taken so far.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Save the survey results:
            saveResults(ActivitySiteSurvey.this);

            // Advance to the Discovery Module:
            if (!fromTools) {
                Intent intent = new Intent(ActivitySiteSurvey.this, ActivityIPCameraDiscovery.class);
                // Tell the activity that it was called in context of initial launch.
                intent.putExtra("LAUNCH_FLAG", true);
                startActivity(intent);
            } else {
                // Was launched from tools menu; return to the tools menu location.
                fromTools = false;
                startActivity(new Intent(ActivitySiteSurvey.this, ActivityTools.class));
            }
            finish();
        }
    };

    /**
     * Saves the results of the current site survey.
     * @param instance the running activity instance
     */
    public static void saveResults(ActivitySiteSurvey instance) {
        Context context = instance.getApplicationContext();
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        // The key says SSID, but the value stored is the access point BSSID.
        String bssid = info.getBSSID();
        instance.prefs.edit().putString("SITE_SURVEY_SSID", bssid).commit();

        // Upload speed in kbps
        instance.prefs.edit().putString("SITE_SURVEY_KBPS", Double.toString(instance.averageSpeed())).commit();

        // Current millis, for timeout testing
        instance.prefs.edit().putString("SITE_SURVEY_TIME", Long.toString(System.currentTimeMillis())).commit();

        // High and low max cameras
        instance.prefs.edit().putString("SITE_SURVEY_MAX_HIGH", Integer.toString(instance.maxCamerasForFps(instance.highFps))).commit();
        // 4 fps at 160 kbps: a 3289 kbps average gives 3289 / 160 = 20 cameras.
        instance.prefs.edit().putString("SITE_SURVEY_MAX_LOW", Integer.toString(instance.maxCamerasForFps(instance.lowFps))).commit();
    }
}
