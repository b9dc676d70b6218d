/*
 * Presenter for the unlink flow; while active, it waits for a shadow message carrying an
 * "uninstall" action. When one arrives and the account is not marked different, it stops the
 * timeout monitor, clears active, disables missing devices, shows the dialog held in resultHolder
 * and reports success. detach disposes the monitor's subscriptions and disconnects the shadow
 * client before the base class detaches.
 */
package app.unlink;

import java.util.HashSet;

import app.dialog2.MessageDialogFragment;
import app.discovery.TimeoutMonitor;
import app.iot.IotShadowClient;
import app.iot.ShadowUtils;
import app.mvp.BasePresenter;
import app.mvp.PresenterHost;
import app.util.Holder;

public final class UnlinkPresenter extends BasePresenter<UnlinkView> {
    /**
     * Messages are ignored while this is false. It is cleared after the first matching uninstall,
     * so later messages are skipped.
     */
    public boolean active = false;
    public final TimeoutMonitor unlinkTask = new TimeoutMonitor();
    /**
     * Holds the dialog that UnlinkResultHandler creates when the request starts; finishUnlink
     * shows it.
     */
    public final Holder resultHolder = new Holder();
    public boolean differentAccount;

    public UnlinkPresenter(UnlinkView view, PresenterHost callbacks) {
        super(view, callbacks);
    }

    // Handle state changes in adapters
    @Override
    public void onShadowMessage(String did, final String payload) {
        TimeoutMonitor task = unlinkTask;
        if (!active) {
            return;
        }
        if (!differentAccount) {
            String action = "uninstall";
            if (ShadowUtils.hasAction(payload, action)) {
                // The monitor is stopped for the current device and active is cleared before
                // finishing, so a repeated message cannot finish the unlink a second time.
                task.stopTimeoutMonitor(getDevice());
                active = false;
                finishUnlink();
                getAnalytics().logEvent("unlink_adapter", "uninstall_action_success");
            }
        }
    }

    @Override
    public void detach() {
        unlinkTask.disposables.dispose();
        IotShadowClient client = (IotShadowClient) getConnection();
        client.listener = null;
        if (client.connected) {
            client.connected = false;
        }
        client.mqttClient.disconnect();
        super.detach();
    }

    // Disable devices and display unlink success
    public void finishUnlink() {
        ShadowUtils.disableMissingDevices(getConnection(), getAnalytics(), new HashSet<>());
        UnlinkView view = this.view;
        view.showStep((MessageDialogFragment) resultHolder.value);
        view.showUnlinkSuccess();
    }
}
