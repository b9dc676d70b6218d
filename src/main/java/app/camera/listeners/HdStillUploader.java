/*
 * Uploads one JPEG file on its own thread to the camera device's host, with a JSON object carrying
 * the device's uid. The thread holds the device, the upload name and the file. Once the request
 * callback reports a result, the local file is deleted.
 */
package app.camera.listeners;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.core2.CameraDevice;
import app.core2.HttpUtil;
import app.live.CallbackTaskRunner;

public final class HdStillUploader extends Thread {
    public final File file;
    public final String fileName;
    public final CameraDevice session;

    public HdStillUploader(CameraDevice session, String fileName, File file) {
        this.session = session;
        this.fileName = fileName;
        this.file = file;
    }

    public final void run() {
        CameraDevice camera = session;
        try {
            HttpUtil.uploadFile(camera.host, fileName, file, "image/jpeg", (new JSONObject())
                    .put("uid", camera.deviceId), null, null, new CallbackTaskRunner.RequestCallback() {

                @Override
                public final void onStart() {
                }

                @Override
                public final void onResult(boolean success) {
                    // The file is deleted whether success is true or false, so it is gone after
                    // any reported result.
                    file.delete();
                }

            });
        } catch (JSONException e) {
            // the upload is skipped when the request body cannot be built
        }
    }
}
