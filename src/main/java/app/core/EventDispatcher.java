/*
 * Serves both as a dialog result listener and as a status callback, with the branch chosen by an
 * index. Every branch of onResult dismisses the dialog it is given, whatever button value arrives,
 * and onStatus only reads a presenter's state code into a local, so neither method changes other
 * state.
 */
package app.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import app.callback.IotCallback;
import app.dialog2.MessageDialogFragment;
import app.dvr.setup.AddDvrFragment;
import app.discovery.DiscoveryFragment;
import app.install.InstallProgressFragment;
import app.iot2.CameraListPresenter;

/**
 * Index selects which dialog branch runs; the extra constructor arguments are not
 * kept.
 */
public final class EventDispatcher implements MessageDialogFragment.DialogResultListener, IotCallback {
    public final int index;

    public EventDispatcher(int index) {
        this.index = index;
    }
    /**
     * The event time and the exception are accepted, but only the index is kept, so instances
     * built by either constructor behave alike.
     */
    public EventDispatcher(AnalyticsListener.EventTime eventTime, Exception error, int index) {
        this.index = index;
    }    @Override
    public final void onResult(int which, MessageDialogFragment dialog) {
        switch (index) {
            case 0: {
                dialog.dismiss();
                return;
            }
            case 1: {
                dialog.dismiss();
                return;
            }
            case 2: {
                dialog.dismiss();
                return;
            }
            default: {
                int dialogId = InstallProgressFragment.STATE_IDLE;
                dialog.dismiss();
                return;
            }
        }
    }    @Override
    public final void onStatus(int state) {
        int stateCode = CameraListPresenter.stateCode;
    }
}
