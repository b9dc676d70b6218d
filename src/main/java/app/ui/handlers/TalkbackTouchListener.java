/*
 * Implements press-and-hold talkback on the stream screen's talk button. A press is ignored while
 * the label shows the transmitting text or while isRefreshing is set. Otherwise it logs the click
 * and checks, in order, that the camera is neither offline nor on standby, that its firmware
 * supports talkback, and that microphone permission is granted; the first failed check shows a
 * dialog or requests permission. When all checks pass, it switches the button into recording mode,
 * starts the session and runs a progress thread. A release or cancel while isLoading stops the
 * session.
 */
package app.ui.handlers;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import config.AppConfig;
import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.live.TalkbackSession;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.R;

public final class TalkbackTouchListener implements View.OnTouchListener {
    public final ActivityCoverFlowStream stream;
    public final TalkbackSession talkbackSession;

    public TalkbackTouchListener(ActivityCoverFlowStream activityCoverFlowStream, TalkbackSession talkbackSession) {
        this.stream = activityCoverFlowStream;
        this.talkbackSession = talkbackSession;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        RelativeLayout layout = (RelativeLayout) view;
        int action = motionEvent.getAction();
        // 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL. A cancel counts as a release,
        // and moves do nothing.
        if (action != 0) {
            if ((action == 1 || action == 3) && this.stream.isLoading) {
                // stop() runs on a new thread, off the UI thread. selectionPending lets only the
                // first release stop the session until TalkbackRecordingListener clears it on the
                // non-IP path.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        ActivityCoverFlowStream stream = TalkbackTouchListener.this.stream;
                        if (!stream.selectionPending) {
                            stream.selectionPending = true;
                            TalkbackTouchListener.this.talkbackSession.stop();
                        }
                    }
                }).start();
            }
        } else if (this.stream.pressButtonText.getText().equals(PelvilorUtils.getTranslatedString(this.stream, R.string.transmitting___))) {
        } else if (!this.stream.isRefreshing) {
            // Reached only on a press while the label is not the transmitting text and no earlier
            // talkback is still busy; isRefreshing is set when recording starts.
            AnalyticsLogger.logButtonClick("device_dtls_talk_b");
            ActivityCoverFlowStream.sendTalkbackAction(this.stream, "device_dtls_talk_b");
            // Status 2 leads to the offline dialog and 3 to the standby dialog. Any other code
            // goes on to the firmware check.
            if (BaseActivity.selectedDevice.statusCode == 2) {
                this.stream.showErrorDialog(0, PelvilorUtils.getTranslatedString(this.stream, R.string.camera_offline), PelvilorUtils.getTranslatedString(this.stream, R.string.camera_offline_ensure_power));
                AnalyticsLogger.logPopupView("device_dtls_talk_offline_p");
                ActivityCoverFlowStream.sendTalkbackAction(this.stream, "device_dtls_talk_offline_p");
            } else if (BaseActivity.selectedDevice.statusCode == 3) {
                this.stream.showErrorDialog(0, PelvilorUtils.getTranslatedString(this.stream, R.string.standby_mode), PelvilorUtils.getTranslatedString(this.stream, R.string.camera_standby_start_recording));
                AnalyticsLogger.logPopupView("device_dtls_talk_stby_p");
                ActivityCoverFlowStream.sendTalkbackAction(this.stream, "device_dtls_talk_stby_p");
            } else {
                CameraDevice device = BaseActivity.selectedDevice;
                // The firmware version is read from the device's password field.
                String version = device.password;
                boolean newerThan450 = PelvilorUtils.isVersionNewerThan(version, "4.5.0");
                boolean newerThan440 = PelvilorUtils.isVersionNewerThan(version, "4.4.0");
                String version2 = device.password;
                boolean containsA = version2 != null && version2.contains("a");
                // IP camera models skip this gate. A version containing "a" must be newer than
                // 4.5.0, and any other must be newer than 4.4.0. So an "a" version newer than
                // 4.4.0 but not newer than 4.5.0 gets the update dialog.
                if (!(device.isIpCamModel() || newerThan450 && containsA || newerThan440 && !containsA)) {
                    this.stream.showErrorDialog(0, PelvilorUtils.getTranslatedString(this.stream, R.string.update_required), PelvilorUtils.getTranslatedString(this.stream, R.string.activity_coverflow_stream_talkback_update_required_text));
                    AnalyticsLogger.logPopupView("device_dtls_talk_upgrade_p");
                    ActivityCoverFlowStream.sendTalkbackAction(this.stream, "device_dtls_talk_upgrade_p");
                } else if (!PelvilorUtils.hasPermissions(this.stream, this.stream.micPermissions)) {
                    // Runtime permission requests exist only from API 23. Either way the analytics
                    // events fire and recording does not start, so the user must press again after
                    // granting.
                    if (Build.VERSION.SDK_INT >= 23) {
                        androidx.core.app.ActivityCompat.requestPermissions(this.stream, this.stream.micPermissions, 0);
                    }
                    AnalyticsLogger.logPopupView("device_dtls_talk_perm_p");
                    ActivityCoverFlowStream.sendTalkbackAction(this.stream, "device_dtls_talk_perm_p");
                } else if (PelvilorUtils.hasPermissions(this.stream, this.stream.micPermissions)) {
                    this.stream.micButtonImage.setAlpha(0.1f);
                    this.stream.pressButtonText.setVisibility(8);
                    this.stream.talkProgressBar.setVisibility(0);
                    this.stream.talkHereText.setVisibility(0);
                    // The progress thread loops while isLoading stays true, and a release only
                    // stops the session while it is set.
                    this.stream.isLoading = true;
                    this.stream.talkProgressBar.setProgress(0);
                    // Starts the session only after the UI has switched into recording mode.
                    this.talkbackSession.start3();
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            // Example: with maxTalkbackSeconds 10, each step sleeps 100 ms, so
                            // about 100 steps fill the bar in roughly 10 s. Once the counter
                            // passes 100 the bar stops advancing, but the loop keeps sleeping
                            // until isLoading is cleared.
                            int progress = 0;
                            while (TalkbackTouchListener.this.stream.isLoading) {
                                if (progress <= 100) {
                                    ProgressBar progressBar = TalkbackTouchListener.this.stream.talkProgressBar;
                                    progress++;
                                    progressBar.setProgress(progress);
                                }
                                try {
                                    Thread.sleep(AppConfig.maxTalkbackSeconds * 10);
                                } catch (Exception unused) {
                                }
                            }
                        }
                    }).start();
                }
            }
        }
        // Returning true consumes every event, ignored ones included, so this view receives the
        // rest of the gesture up to the release.
        return true;
    }
}
