/*
 * Uploads a finished talkback recording to the camera's host on a background thread using
 * HttpUtil.uploadFile. The file is sent as "video/mp4", with the device id as a JSON field plus an
 * optional params map. The nested callback clears the stream's isRefreshing flag as soon as a
 * result arrives. It then schedules the talk button to reset after the recording's length plus 5
 * seconds and reports the outcome as a talkback action.
 */
package app.ui.handlers;

import app.core2.CameraDevice;
import app.core2.HttpUtil;
import app.live.CallbackTaskRunner;
import app.live.RecordingInfo;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class TalkbackUploadThread extends Thread {
    public final ActivityCoverFlowStream stream;
    public final CameraDevice device;
    public final String endpoint;
    /**
     * Holds the recording: its file is uploaded, and its durationMillis sets the UI reset delay.
     */
    public final RecordingInfo config;
    /**
     * May be null; TalkbackRecordingListener passes null.
     */
    public final HashMap params;

    public final class TalkbackUploadCallback implements CallbackTaskRunner.RequestCallback {
        public final TalkbackUploadThread uploadThread;

        /**
         * Restores the talk button to its idle look: full opacity, the press-and-hold label, and
         * the talk-here text hidden.
         */
        public final class ResetUiRunnable implements Runnable {
            @Override
            public final void run() {
                ActivityCoverFlowStream stream = uploadThread.stream;
                stream.micButtonImage.setAlpha(1.0f);
                stream.pressButtonText.setText(PelvilorUtils.getTranslatedString(stream, R.string.press_hold_up_close));
                stream.talkHereText.setVisibility(8);
            }
        }

        public final class NoOpRunnable implements Runnable {
            @Override
            public final void run() {
            }
        }

        public TalkbackUploadCallback(TalkbackUploadThread talkbackUploadThread) {
            this.uploadThread = talkbackUploadThread;
        }

        @Override
        public final void onResult(boolean z) {
            String.format("Resetting talkback UI in %sms", new Object[]{Long.valueOf(this.uploadThread.config.durationMillis + 5000)});
            ActivityCoverFlowStream activityCoverFlowStream = this.uploadThread.stream;
            // Cleared right away, before the delayed reset, so the touch listener accepts a new
            // press while the old label still shows.
            activityCoverFlowStream.isRefreshing = false;
            // Example: a 3000 ms recording resets the button 8000 ms after the result. postDelayed
            // on the mic image runs the reset on the UI thread.
            activityCoverFlowStream.micButtonImage.postDelayed(new ResetUiRunnable(), this.uploadThread.config.durationMillis + 5000);
            // A true result is reported as talkback_upload_failure and false as
            // talkback_upload_successful.
            ActivityCoverFlowStream.sendTalkbackAction(this.uploadThread.stream, z ? "talkback_upload_failure" : "talkback_upload_successful");
        }

        @Override
        public final void onStart() {
            // Runs before the upload begins; the UI is left as it is, only a no-op is posted.
            this.uploadThread.stream.runOnUiThread(new NoOpRunnable());
        }
    }

    public TalkbackUploadThread(ActivityCoverFlowStream activityCoverFlowStream, CameraDevice cameraDevice, String str, RecordingInfo talkbackRecording, HashMap hashMap) {
        this.stream = activityCoverFlowStream;
        this.device = cameraDevice;
        this.endpoint = str;
        this.config = talkbackRecording;
        this.params = hashMap;
    }

    @Override
    public final void run() {
        try {
            // If building the uid JSON field throws, the thread ends silently before the upload,
            // and neither callback method runs.
            HttpUtil.uploadFile(this.device.host, this.endpoint, this.config.file, "video/mp4", new JSONObject().put("uid", this.device.deviceId), this.params, null, new TalkbackUploadCallback(this));
        } catch (JSONException unused) {
        }
    }
}
