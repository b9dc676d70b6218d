/*
 * Worker thread that walks the device list by index and sends "/capturethumb" to every device
 * whose statusCode is not 2. It stops when the index reaches the end of the list.
 */
package com.pelvilor.manythingviewer.Activities;

import app.core2.CameraDevice;
import app.pelvilor.util.PelvilorUtils;

/**
 * Asks each device in the list whose status is not 2 to capture a new
 * thumbnail. This runs on its own thread so it does not block the UI.
 */
public final class ThumbnailCaptureThread extends Thread {

    public final ActivityDeviceList.DeviceListHolder owner;

    public ThumbnailCaptureThread(ActivityDeviceList.DeviceListHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        int i = 0;
        while (true) {
            ActivityDeviceList activity = this.owner.activity;
            // The activity and the list size are re-read on every pass, so devices added during
            // the loop are still reached. An empty list returns at once.
            if (i < activity.deviceItems.size()) {
                CameraDevice dev = activity.deviceItems.get(i);
                // Devices with status 2 are skipped, but the index still advances at the end of
                // each pass.
                if (dev.statusCode != 2) {
                    PelvilorUtils.requestDeviceAction(activity.deviceItems.get(i),
                            "/capturethumb");
                }
                i++;
            } else {
                return;
            }
        }
    }
}
