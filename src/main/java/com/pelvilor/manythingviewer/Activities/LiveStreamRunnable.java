/*
 * Starts or stops live video for ActivityCoverFlowStream.selectedDevice, then adjusts the
 * thumbnail, loading bar and analytics. Starting builds an RTMPS or HLS URL from the device fields
 * and the auth token. The player is set up on the UI thread through VideoViewSetup. A
 * PlayerEventListener then maps player states to UI updates or stopSession calls. Any exception in
 * the start or stop phase returns before the view changes.
 */
package com.pelvilor.manythingviewer.Activities;

import android.os.Bundle;

import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.core2.SettingsSync;
import app.ui.handlers.LiveStateUpdater;
import app.ui.handlers.VideoViewSetup;
import media.MediaSource;
import app.player.PlayerBackend;
import app.player.PlayerEventListener;
import app.pelvilor.util.PelvilorUtils;

/**
 * Starts or stops live playback for the selected device, then updates the
 * thumbnail, the loading bar and the status text of the stream screen.
 */
public final class LiveStreamRunnable implements Runnable {

    public final ActivityCoverFlowStream owner;
    /**
     * When false, only the thumbnail and loading bar are touched afterwards. When true, the player
     * view is hidden and a live analytics event is logged.
     */
    public final boolean showStills;
    /**
     * True starts a session; false calls stopSession("stopped_manually").
     */
    public final boolean startLive;

    public LiveStreamRunnable(ActivityCoverFlowStream owner, boolean showStills, boolean startLive) {
        this.owner = owner;
        this.showStills = showStills;
        this.startLive = startLive;
    }

    @Override
    public final void run() {
        try {
            if (this.startLive) {
                // Skip if a player is already attached and has not stopped
                PlayerBackend playerBackend = this.owner.streamSession;
                // A session in state 6, or no session at all, lets a new one be built. Any other
                // state keeps the current player.
                if (playerBackend != null && playerBackend.getState() != 6) {
                    // For an existing player in state 2, the live UI is refreshed instead of
                    // restarting the stream.
                    if (this.owner.streamSession.getState() == 2) {
                        this.owner.runOnUiThread(new LiveStateUpdater(this));
                    }
                    return;
                }
                // The constructed SettingsSync is not kept; prefsFor below reads the device's
                // stored preferences.
                new SettingsSync(this.owner.selectedDevice, this.owner, null);
                // RTMPS by default; HLS (.m3u8) only when the device mode is 2
                // and the LiveVideoQuality setting is on.
                CameraDevice device = this.owner.selectedDevice;
                int streamMode = device.getNvrMode();
                android.content.SharedPreferences sessionPrefs = SettingsSync.prefsFor(device);
                boolean userWantsHiQuality = sessionPrefs.getBoolean("LiveVideoQuality", false);
                // For example, mode 2 with LiveVideoQuality true gives useRtmp false and the
                // playlist URL. Mode 2 with the setting false, or any other mode, gives RTMPS on
                // port 443.
                boolean useRtmp = !(streamMode == 2 && userWantsHiQuality);
                // Both URL forms embed userName, apiKey and the auth token read at this moment.
                String url = useRtmp
                        ? "rtmps://" + this.owner.selectedDevice.userName + ":443/pelvilor/"
                                + this.owner.selectedDevice.apiKey + "?userToken=" + AccountManager.instance.authToken
                        : config.AppConfig.streamScheme + this.owner.selectedDevice.userName + "/pelvilor/"
                                + this.owner.selectedDevice.apiKey + "/playlist.m3u8?userToken=" + AccountManager.instance.authToken;
                // track state of the player for stopping / refreshing
                PlayerEventListener listener = new PlayerEventListener() {
                    @Override
                    public final void onStateChanged(int i) {
                        switch (i) {
                            // State 0 refreshes the live UI. If a perf timer is running, it marks
                            // "playing", stops it and clears it, so the mark happens only once.
                            case 0:
                                LiveStreamRunnable.this.owner.runOnUiThread(new LiveStateUpdater(LiveStreamRunnable.this));
                                if (LiveStreamRunnable.this.owner.perfTimer != null) {
                                    LiveStreamRunnable.this.owner.perfTimer.mark("playing");
                                    LiveStreamRunnable.this.owner.perfTimer.started = true;
                                    LiveStreamRunnable.this.owner.perfTimer.stop();
                                    LiveStreamRunnable.this.owner.perfTimer = null;
                                    return;
                                }
                                return;
                            // State 1 hands cleanup to RequestRunner on the UI thread.
                            case 1:
                                LiveStreamRunnable.this.owner.streamSession.hashCode();
                                LiveStreamRunnable.this.owner.runOnUiThread(new RequestRunner(LiveStreamRunnable.this));
                                return;
                            // State 2 has no break and continues into the state 3 code.
                            case 2:
                                LiveStreamRunnable.this.owner.streamSession.hashCode();
                                if (LiveStreamRunnable.this.owner.liveThread != null) {
                                    LiveStreamRunnable.this.owner.stopSession("player_error");
                                    LiveStreamRunnable.this.owner.liveThread.lastMode = null;
                                }
                                // an error also ends the stream
                            case 3:
                                LiveStreamRunnable.this.owner.streamSession.hashCode();
                                // Without a live thread, states 2 and 3 leave the session as it
                                // is.
                                if (LiveStreamRunnable.this.owner.liveThread != null) {
                                    LiveStreamRunnable.this.owner.stopSession("disconnected_or_end_of_stream");
                                    LiveStreamRunnable.this.owner.liveThread.lastMode = null;
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                };
                // The source carries only the URL; the listener above goes to VideoViewSetup along
                // with it.
                MediaSource mediaSource = new MediaSource();
                mediaSource.url = url;
                this.owner.runOnUiThread(new VideoViewSetup(this.owner, mediaSource, listener));
                // "play" marks when setup was queued; "playing" is marked later from state 0.
                if (this.owner.perfTimer != null) {
                    this.owner.perfTimer.mark("play");
                }
            } else {
                this.owner.stopSession("stopped_manually");
            }
        } catch (Exception e) {
            e.toString();
            return;
        }
        try {
            if (!this.showStills) {
                this.owner.thumbnailView.setVisibility(0);
                // The values are View constants: 0 is VISIBLE and 8 is GONE. The loading bar shows
                // only while a start is in progress.
                this.owner.loadingBar.setVisibility(!this.startLive ? 8 : 0);
                return;
            }
            // In stills mode the loading bar and player are hidden and the thumbnail is shown in
            // their place.
            this.owner.loadingBar.setVisibility(8);
            this.owner.thumbnailView.setVisibility(0);
            PlayerBackend playerBackend2 = this.owner.streamSession;
            if (playerBackend2 != null) {
                playerBackend2.setVisibility(8);
            }
            this.owner.showStatus(this.showStills ? PelvilorUtils.getTranslatedString(this.owner.getApplicationContext(), R.string.live_stills) : PelvilorUtils.getTranslatedString(this.owner.getApplicationContext(), R.string.live_video));
            // The device group is sent as item_id with content_type "live" on the "view_live"
            // event.
            String group = this.owner.selectedDevice.group;
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "live");
            bundle.putString("item_id", group);
            AnalyticsLogger.logEvent("view_live", bundle);
        } catch (Exception e2) {
            e2.toString();
        }
    }
}
