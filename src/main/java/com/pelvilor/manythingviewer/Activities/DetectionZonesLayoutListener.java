/*
 * Global layout listener that, on its first layout pass only, sizes the detection zones screen to
 * 4:3 and fills its preview image. A recording device uses the locally cached bitmap. Any other
 * device loads a server thumbnail on the UI thread and then starts a still capture task.
 */
package com.pelvilor.manythingviewer.Activities;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;

import com.pelvilor.manythingrecorder.Classes.ClassImageManager;

import app.core2.AccountManager;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.SnapshotLoader;

public final class DetectionZonesLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final ActivitySetDetectionZones zones;
    public boolean laidOut;

    public DetectionZonesLayoutListener(ActivitySetDetectionZones zones)
    {
        this.zones = zones;
        laidOut = false;
    }

    @Override
    public final void onGlobalLayout()
    {
        // Layout callbacks fire repeatedly, and the flag makes the sizing and image loading happen
        // once per listener instance.
        if (laidOut)
            return;
        ActivitySetDetectionZones.resizeToAspect(zones, 1.3333334F);
        laidOut = true;
        if (BaseActivity.selectedDevice.recording) {
            Bitmap backgroundBitmap;
            if (ClassImageManager.aspectRatioMode == 1)
                backgroundBitmap = ClassImageManager.cachedBitmap;
            else {
                System.currentTimeMillis();
                backgroundBitmap = null;
            }
            // The cached bitmap is used only in aspect mode 1. It is cropped to 4:3 and scaled to
            // 480 by 360, which keeps the same ratio, and a null bitmap clears the preview.
            zones.previewImage.setImageBitmap(backgroundBitmap != null
                    ? Bitmap.createScaledBitmap(ClassImageManager.cropTo4By3(backgroundBitmap), 480, 360, true)
                    : null);
        }
        else {
            try {
                String urlString = BaseActivity.selectedDevice.host + "/getthumb/" +
                        BaseActivity.selectedDevice.deviceId + "/"+ BaseActivity.selectedDevice.lastThumb + "/" +
                        AccountManager.instance.authToken;
                zones.runOnUiThread(new SnapshotLoader(zones, urlString));
            }
            catch (Exception ex) {
            }
            zones.new CaptureStillTask().execute();
        }
    }
}
