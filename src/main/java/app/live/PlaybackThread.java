/*
 * Downloads the talkback audio for the configured user from the logger server on a background
 * thread. If a recorder host is still registered and the thread has not been told to stop, it
 * raises a talkback alert on the camera activity, queues an alert metadata event describing it,
 * and then hands the file to SoundPlayer.playRecording. The running flag is volatile so another
 * thread can clear it while the download blocks, but clearing it then only suppresses the alert
 * and playback, not the request. When an alert is already active, the alert and event are skipped
 * but playback still happens.
 */
package app.live;

import android.content.Context;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import java.io.File;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.handlers.BaseActivity;

import app.core2.AccountManager;
import app.core2.HttpUtil;

public final class PlaybackThread extends Thread {

    public final Context context;
    public volatile boolean running = true;

    public PlaybackThread(BaseActivity context) {
        this.context = context;
    }

    @Override
    public void run() {

        if (null != SoundPlayer.recorderHost) {

            final AppConfig config = AppConfig.INSTANCE;

            File downloadedFile = HttpUtil.download(config.loggerUrl +
                    "/gettalkbackaudio?uid=" + config.uid +
                    "&token=" + AccountManager.instance.authToken,
                    SoundPlayer.buildOutputPath());

            // recorderHost is checked again because the blocking download may outlast its
            // registration, and the cast to ActivityCamera below needs it non-null.
            if (null != downloadedFile && null != SoundPlayer.recorderHost && running) {

                // raise a talkback alert unless one is already active

                if (!ActivityCamera.alertActive) {
                    // The alert id is whole seconds since the epoch; the same instant, back in
                    // milliseconds, is used for the time-zone offset lookup below.
                    long sid = System.currentTimeMillis() / 1000;

                    ((ActivityCamera) SoundPlayer.recorderHost).startAlert(sid, "talkback");

                    JSONObject event = MetadataQueue.instance.eventBuilder.
                            makeEvent("alert");

                    TimeZone tz = TimeZone.getDefault();
                    // describe the talkback in the event value
                    try {
                        JSONObject value = event.getJSONObject("value");
                        value.put("t", "talkback");
                        value.put("id", sid);

                        // Offset in hours at the alert moment, so daylight saving is included;
                        // e.g. an offset of 19,800,000 ms gives 19,800,000 / 3,600,000 = 5.5.
                        double tzHrs = (double) tz.getOffset(sid * 1000) / (1000 * 60 * 60);

                        value.put("tz", tzHrs);
                        value.put("loc", tz.getID());
                        value.put("e", "start");
                        value.put("smx", "0");
                        value.put("hasvideo", 0);
                        value.toString(2);
                        value.put("rom", ActivityCamera.recordOnMotionSuccess);
                    } catch (JSONException e) {
                        e.getMessage();
                    }

                    MetadataQueue.instance.addEvent(event, true);
                }

                SoundPlayer.playRecording(context, downloadedFile);
            }
        }
    }
}
