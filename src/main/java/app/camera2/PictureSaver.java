package app.camera2;

import android.hardware.Camera;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core2.AccountManager;
import util.IoUtils;
import app.camera.listeners.HdStillUploader;
import app.ui.handlers.BaseActivity;

public final class PictureSaver
	implements Camera.PictureCallback {

	public final CameraDevice cameraDevice;
	
	public PictureSaver(final CameraDevice cameraDevice) {
		this.cameraDevice = cameraDevice;
	}
	
	@Override
	public final void onPictureTaken(final byte[] data, final Camera camera) {
		// Without a host there is no context for the files directory, so nothing is saved, yet the
		// capture is still finished.
		if (cameraDevice.host != null) {
			final File file = new File(
					((ActivityCamera) cameraDevice.host).getApplicationContext()
						.getFilesDir() + "/" + System.currentTimeMillis() + ".jpg");
			FileOutputStream outStream = null;
			
			try {
				outStream = new FileOutputStream(file);
				outStream.write(data);
				
				final app.core2.CameraDevice selectedDevice =
						BaseActivity.selectedDevice;
				final String resource =
						"/hdstill?uid=" + selectedDevice.deviceId +
						"&token=" + AccountManager.instance.authToken;
				
				// The upload starts while the stream is still open; the finally block closes it
				// afterwards.
				new HdStillUploader(
						selectedDevice,
						resource,
						file).start();
			} catch (FileNotFoundException fnEx) {
				fnEx.toString();
			} catch (IOException ioEx) {
				ioEx.toString();
			} finally {
				IoUtils.closeQuietly(outStream);
			}
		}
		
		// Called on every path, including write failures, so the device never waits on a capture
		// that ended.
		cameraDevice.restartPreview(0);
	}
}
