package triggers;

import app.core2.CameraDevice;
import app.core2.HttpUtil;
import app.pelvilor.util.PelvilorUtils;

import io.reactivex.functions.Consumer;

import settings.items.NvrModeSetting;

/**
 * Result of the NVR-mode request: the new mode was applied to the camera before the request, so a
 * failed request puts the earlier mode back. (The dialog is closed by the request's
 * doAfterTerminate.)
 */
public final class TriggerTypeSaveTask implements Consumer {
    public final NvrModeSetting owner;
    public final CameraDevice device;
    public final int previousMode;
    public final int kind;

    public TriggerTypeSaveTask(NvrModeSetting owner, CameraDevice device, int previousMode, int kind) {
        this.owner = owner;
        this.device = device;
        this.previousMode = previousMode;
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj) {
        HttpUtil.Response response = (HttpUtil.Response) obj;
        if (!PelvilorUtils.isSuccessStatus(response.code)) {
            this.device.setNvrMode(this.previousMode);
        }
    }
}
