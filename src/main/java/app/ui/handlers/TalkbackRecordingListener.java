/*
 * Sends a finished talkback recording to the selected camera. For IP camera models it starts an
 * asynchronous FFmpeg conversion into a raw mu-law file, using a SwitchTask that wraps a
 * ChannelTask as the completion callback. For other models it clears selectionPending and starts
 * TalkbackUploadThread, which posts the file with the account's auth token. Starting a recording
 * sets isRefreshing, which makes the touch listener ignore new presses; TalkbackUploadThread
 * clears it when its upload reports back.
 */
package app.ui.handlers;

import com.arthenica.mobileffmpeg.FFmpeg;

import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.dispatch.SwitchRunnable;
import app.live.SoundPlayer;
import app.live.UlawFileUtil;
import app.live.TalkbackSession;
import app.device.tasks.ChannelTask;
import app.device.tasks.SwitchTask;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

import java.io.File;

public final class TalkbackRecordingListener implements SoundPlayer.RecordingListener {
    public final ActivityCoverFlowStream stream;
    public final TalkbackSession session;

    public TalkbackRecordingListener(ActivityCoverFlowStream activityCoverFlowStream, TalkbackSession talkbackSession) {
        this.stream = activityCoverFlowStream;
        this.session = talkbackSession;
    }

    @Override
    public final void onRecordingFinished() {
        ActivityCoverFlowStream.sendTalkbackAction(this.stream, "talkback_finished");
        this.stream.runOnUiThread(new SwitchRunnable(5, this));
        TalkbackSession talkbackSession = this.session;
        if (BaseActivity.selectedDevice.isIpCamModel()) {
            File file = talkbackSession.getRecordingInfo().file;
            ChannelTask channelTask = new ChannelTask(6, this, talkbackSession);
            int state = UlawFileUtil.ulawFormat;
            // convert the recording to raw mu-law audio for IP cameras
            String command = String.format("-i %s -codec:a pcm_mulaw -y -f mulaw %s", file.getAbsolutePath(), UlawFileUtil.ulawFile().getAbsolutePath());
            SwitchTask switchTask = new SwitchTask(6, channelTask);
            // -y overwrites any existing output file. executeAsync returns at once, so this method
            // returns before the conversion ends.
            FFmpeg.executeAsync(command, switchTask);
            return;
        }
        File file2 = talkbackSession.getRecordingInfo().file;
        // The touch listener calls stop only while selectionPending is false, so clearing it lets
        // a later release stop a new session.
        this.stream.selectionPending = false;
        CameraDevice cameraDevice = BaseActivity.selectedDevice;
        // Example endpoint: device id 42 and token abc give
        // "/uploadtalkbackaudio?uid=42&token=abc". No extra params map is passed.
        new TalkbackUploadThread(this.stream, cameraDevice, ("/uploadtalkbackaudio?uid=" + cameraDevice.deviceId) + "&token=" + AccountManager.instance.authToken, talkbackSession.getRecordingInfo(), null).start();
    }

    @Override
    public final void onRecordingStarted() {
        this.stream.isRefreshing = true;
        ActivityCoverFlowStream.sendTalkbackAction(this.stream, "talkback_started");
    }
}
