/*
 * Click listener whose kind chooses both the action and the types of its two stored objects. Kinds
 * 0, 1 and 2 expect PtzControls and PtzCommands; they re-enable every PTZ button and start a
 * continuous tilt down, pan right or pan left. Any other kind expects a HighResImageLoader and a
 * BaseActivity and opens a high-resolution still for the selected camera, downloading it first
 * when needed. The loader's ready flag lets only the first click through.
 */
package app.ptz;

import android.view.View;

import java.io.File;
import java.io.IOException;

import app.core2.DownloadThread;
import app.core2.HighResImageLoader;
import app.device.tasks.ResultHandler;
import app.ui.handlers.BaseActivity;

public final class PtzDispatchClickListener implements View.OnClickListener {
    /**
     * Typed as Object because each kind casts them differently; a kind paired with the wrong
     * objects throws ClassCastException when clicked.
     */
    public final Object first;
    public final Object second;
    public final int kind;

    public PtzDispatchClickListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(View view) {
        int variant = this.kind;
        Object second = this.second;
        Object first = this.first;
        switch (variant) {
            case 0: {
                PtzControls controls = (PtzControls) first;
                PtzCommands controller = (PtzCommands) second;
                controls.enableAllButtons();
                controller.tiltDownStart();
                return;
            }
            case 1: {
                PtzControls controls = (PtzControls) first;
                PtzCommands controller = (PtzCommands) second;
                controls.enableAllButtons();
                controller.panRightStart();
                return;
            }
            case 2: {
                PtzControls controls = (PtzControls) first;
                PtzCommands controller = (PtzCommands) second;
                controls.enableAllButtons();
                controller.panLeftStart();
                return;
            }
            default: {
                HighResImageLoader loader = (HighResImageLoader) first;
                BaseActivity baseActivity = (BaseActivity) second;
                // ready is set before any work starts, so repeat clicks while a download or the
                // viewer is starting do nothing; this listener never resets it.
                if (loader.ready) {
                    return;
                }
                loader.ready = true;
                baseActivity.showErrorDialog(3, "", "");
                // The still is named after the alert id (kept in duration), for example alert 42 gives "42.jpg".
                String groupStr = Long.toString(BaseActivity.selectedCamera.duration);
                String filename = groupStr + ".jpg";
                String relativePath = HighResImageLoader.highResDir + "/" + filename;
                // The same handler either receives the download result or opens the viewer
                // straight away.
                ResultHandler handler = new ResultHandler(13, loader, baseActivity);
                // If no file by that name exists, the directory is emptied and the still is
                // downloaded; otherwise the viewer opens at relativePath at once.
                if (!new File(filename).exists()) {
                    try {
                        // Empties the still directory (HighResImageLoader created it); an
                        // IOException is dropped and the download still goes ahead.
                        org.apache.commons.io.FileUtils.cleanDirectory(new File(HighResImageLoader.highResDir));
                    } catch (IOException e2) {
                        e2.toString();
                    }
                    String deviceIdFull = BaseActivity.selectedDevice.deviceId;
                    String host = null;
                    String adapter = null;
                    // deviceId is split at its dots: "abc.def" gives host "abc" and adapter "def".
                    // Without a dot both stay null, and String.format writes them as "null".
                    if (deviceIdFull != null && deviceIdFull.contains(".")) {
                        host = BaseActivity.selectedDevice.deviceId.split("\\.")[0];
                        adapter = BaseActivity.selectedDevice.deviceId.split("\\.")[1];
                    }
                    // Example: device host H, deviceId "abc.def" and alert 42 give
                    // "H/simple/abc/def/hdstill/42.jpg".
                    String url = String.format("%s/simple/%s/%s/hdstill/%s.jpg", BaseActivity.selectedDevice.host, host, adapter, BaseActivity.selectedCamera.duration);
                    // The download runs on its own thread and reports to the handler, so this
                    // click returns at once.
                    new DownloadThread(url, relativePath, handler).start();
                    return;
                }
                handler.openImageViewer(relativePath);
                return;
            }
        }
    }
}
