package app.camerasettings;

import app.core2.CameraDevice;
import app.request.CameraRequest;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Kind 0: runs when the HDMI change is subscribed. The subscription is already kept in the
 * request's disposables, and the device row keeps its state until the answer, so there is nothing
 * to prepare here.
 */
public final class ErrorHandler implements Consumer<Disposable> {
    public final CameraRequest request;
    public final CameraDevice device;
    public final int kind;

    public ErrorHandler(CameraRequest request, CameraDevice device, int kind) {
        this.request = request;
        this.device = device;
        this.kind = kind;
    }

    @Override
    public final void accept(Disposable disposable) {
    }
}
