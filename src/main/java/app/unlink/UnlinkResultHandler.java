/*
 * Serves two roles in the unlink request. As the doOnSubscribe consumer it creates the step dialog
 * and stores it in the presenter's resultHolder. As an IotCallback it logs whether removing the
 * adapter succeeded.
 */
package app.unlink;

import app.dialog2.MessageDialogFragment;
import app.callback.IotCallback;
import app.mvp.BasePresenter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class UnlinkResultHandler implements Consumer, IotCallback {

    public final UnlinkPresenter presenter;

    public UnlinkResultHandler(UnlinkPresenter presenter) {
        this.presenter = presenter;
    }

    // Called when the Unlink request starts
    @Override
    public void accept(Object obj) {
        Disposable disposable = (Disposable) obj;
        MessageDialogFragment dialog = ((UnlinkView) presenter.view).createStep();
        // Stored for finishUnlink, which shows this dialog once the uninstall message arrives.
        presenter.resultHolder.value = dialog;
    }


    // Logs whether removing the adapter succeeded
    @Override
    public void onStatus(int did) {
        BasePresenter presenter2 = presenter;
        // Only status 1 counts as success; any other value, including 0 or a negative number, logs
        // a failure.
        if (did == 1) {
            presenter2.getAnalytics().logEvent("unlink_adapter", "uninstall_action_remove_success");
        } else {
            presenter2.getAnalytics().logEvent("unlink_adapter", "uninstall_action_remove_failure");
        }
    }
}
