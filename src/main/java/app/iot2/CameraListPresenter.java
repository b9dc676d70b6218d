/*
 * Presenter for the channel list screen that holds the camera, its entries and the flags that
 * steer the dialog chain. Construction marks the camera as install requested and install finished.
 * onStart then recomputes that state: with no active channels it resets the status and clears both
 * flags, and otherwise it lets the camera derive its status from the connected device. trackEvent
 * sends one analytics event for the encryption popup.
 */
package app.iot2;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.List;

import app.camera3.CameraDevice;
import app.camera3.DeviceMatcher;

import app.pelvilor.util.PelvilorUtils;

import app.live.MetadataQueue;

import app.mvp.BasePresenter;
import app.mvp.PresenterHost;

import org.json.JSONException;
import org.json.JSONObject;

import app.order.MultiComparator;

public final class CameraListPresenter extends BasePresenter<CameraListView> {
    public static int stateCode;
    public final CameraDevice camera;
    /**
     * Same list object as the fragment's cameraList.
     */
    public final List<DeviceMatcher> cameras;
    public boolean busy = false;
    /**
     * Read by EncryptionDisableListener to choose between showing the unencrypted stream warning
     * and finishing setup right away.
     */
    public boolean showUnencryptedWarning = false;
    public final MultiComparator sortComparator = new MultiComparator(6);

    public CameraListPresenter(CameraListView cameraListView, PresenterHost presenterHost, CameraDevice cameraDevice, ArrayList arrayList) {
        super(cameraListView, presenterHost);
        this.camera = cameraDevice;
        this.cameras = arrayList;
        // Both install flags start set; onStart clears them when the camera has no active channel.
        cameraDevice.installRequested = true;
        cameraDevice.installFinished = true;
    }

    @Override // app.settings.BasePresenter
    public final void onStart() {
        super.onStart();
        CameraDevice cameraDevice = this.camera;
        if (cameraDevice.getActiveChannelCount() == 0) {
            if (!cameraDevice.hasCloudChannel()) {
                // Without a cloud channel the status text is empty, and with one it is the
                // uninstall notice; the color and the cleared flags are the same in both cases.
                cameraDevice.statusText = "";
                cameraDevice.statusColor = -16777216;
                cameraDevice.installRequested = false;
                cameraDevice.installFinished = false;
            } else {
                cameraDevice.statusText = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_uninstall);
                cameraDevice.statusColor = -16777216;
                cameraDevice.installRequested = false;
                cameraDevice.installFinished = false;
            }
        } else {
            cameraDevice.updateInstallStatus(getDevice());
        }
    }

    public final void trackEvent(String str) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("action", str);
        } catch (JSONException unused) {
        }
        MetadataQueue metadataQueue = getAnalytics().getEventQueue();
        // Each call queues one value event named encryption_popup whose action field holds the
        // given string, for example {"action":"encryption_disabled"}.
        metadataQueue.addEvent(metadataQueue.eventBuilder.makeValueEvent("encryption_popup", jSONObject), true);
    }
}
