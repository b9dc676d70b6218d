package app.request;

import app.camerasettings.CameraHost;
import app.camerasettings.SettingsApi;
import app.live.MetadataQueue;
import io.reactivex.disposables.CompositeDisposable;

/**
 * One camera switch change (HDMI output): the settings API it goes through, the screen that shows
 * the result, the screen's disposables (the request ends with the screen) and its analytics
 * queue.
 */
public final class CameraRequest {
    public final SettingsApi api;
    public final CameraHost view;
    public final CompositeDisposable disposables;
    public final MetadataQueue analytics;

    public CameraRequest(SettingsApi api, CameraHost view, CompositeDisposable disposables, MetadataQueue analytics) {
        this.api = api;
        this.view = view;
        this.disposables = disposables;
        this.analytics = analytics;
    }
}
