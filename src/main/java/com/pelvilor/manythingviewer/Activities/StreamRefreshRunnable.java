/*
 * Syncs the stream screen with the selected device. It updates the PTZ, talkback and recording
 * controls, then the live thread, then the battery indicator. It then refreshes the event list and
 * re-reads the alert-sound switch from the device's settings. One try block covers all steps, so
 * the first exception skips everything after it.
 */
package com.pelvilor.manythingviewer.Activities;

import android.widget.CompoundButton;

import app.core2.CameraDevice;
import app.ui.handlers.SoundToggleListener;
import app.pelvilor.util.PelvilorUtils;

/**
 * Refreshes the stream screen from the selected device: control visibility,
 * live thread state, battery indicator, event list and the alert-sound switch.
 */
public final class StreamRefreshRunnable implements Runnable {

    public final ActivityCoverFlowStream stream;

    public StreamRefreshRunnable(ActivityCoverFlowStream stream) {
        this.stream = stream;
    }

    @Override
    public final void run(){
        ActivityCoverFlowStream stream = this.stream;
        try {
            CameraDevice device = stream.selectedDevice;
            stream.updatePtzVisibility();
            stream.updateTalkbackVisibility();
            stream.updateRecordingFlag();
            ActivityCoverFlowStream.LiveStreamThread liveStreamThread = stream.liveThread;
            // The device state goes to the live thread only when one exists.
            if (liveStreamThread != null) {
                liveStreamThread.handleDeviceState(device);
            }
            // Passes false and -1 along with the device's battery level, mains flag and
            // stale-power flag.
            PelvilorUtils.updateBatteryIndicator(stream, stream.plugIcon, stream.batteryIcon, false, stream.batteryPercentText, -1, device.batteryLevel, device.mainsPowered, device.stalePower);
            // 8 is View.GONE.
            stream.emptyClipsText.setVisibility(8);
            // While suppressPrepend is set, the event list is left as it is.
            if (!PelvilorUtils.suppressPrepend) {
                PelvilorUtils.postRecyclerUpdate(stream, stream.events, stream.selectedDevice.thumbs, stream.eventAdapter, stream.eventsRecycler);
            }
            CompoundButton input = stream.repeatSwitch;
            if (input != null && stream.settingsManager != null) {
                // The listener is removed before setChecked and reattached after, so loading the
                // saved value does not fire SoundToggleListener as if the user had toggled it.
                input.setOnCheckedChangeListener(null);
                // Defaults to off when "PlaySoundOnAlert" has never been stored.
                stream.repeatSwitch.setChecked(stream.settingsManager.prefs.getBoolean("PlaySoundOnAlert", false));
                stream.repeatSwitch.setOnCheckedChangeListener(new SoundToggleListener(stream));
            }
        } catch (Exception e) {
            e.toString();
        }
    }
}
