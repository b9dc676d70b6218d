/*
 * Handles the unlink dialog's result. For button 0 it POSTs to the authenticator's
 * "adapter/<device name>/unlink/<uid>" path with a token header. Subscribing creates the step
 * dialog, CallbackRouter runs after the request ends, and SwitchTask receives the result on the
 * main thread, while the presenter's disposables keep the subscription. For every button it then
 * shows the dialog it was given.
 */
package app.unlink;

import java.util.HashMap;

import app.api.BaseRequest;
import app.callbacks.CallbackRouter;
import app.core.ConverterUtils;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.device.tasks.SwitchTask;
import app.dialog2.MessageDialogFragment;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.schedulers.Schedulers;

public final class UnlinkStepListener implements MessageDialogFragment.DialogResultListener {
    public final UnlinkStepFragment fragment;

    public UnlinkStepListener(UnlinkStepFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int whichButton, MessageDialogFragment dialog) {
        UnlinkStepFragment host = fragment;
        if (whichButton == 0) {
            UnlinkPresenter presenter = (UnlinkPresenter) host.presenter;
            BaseRequest request = presenter.getRequestFactory();
            String cloudId = presenter.getDevice().name;
            Object[] args = new Object[3];
            AccountManager cmd = request.account;
            args[0] = cmd.authenticatorUrl;
            args[1] = cloudId;
            args[2] = cmd.uid;
            // Example: authenticatorUrl "A", device name "cam1" and uid "7" give
            // "A/adapter/cam1/unlink/7".
            final String url = String.format("%s/adapter/%s/unlink/%s", args);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "PelvilorToken " + cmd.authToken);
            // The POST has no body and is subscribed on the io scheduler, which keeps the network
            // call off the main thread.
            Single source = ConverterUtils.request("POST", url, null, headers, null).subscribeOn(Schedulers.io());
            UnlinkResultHandler consumer = new UnlinkResultHandler(presenter);
            // doOnSubscribe calls UnlinkResultHandler.accept as soon as the subscription starts,
            // so the step dialog is created and stored before any response arrives.
            Single request2 = source.doOnSubscribe(consumer);
            CallbackRouter consumer2 = new CallbackRouter(13, presenter);
            // doAfterTerminate runs CallbackRouter after either success or error; observeOn then
            // moves the result to the main thread for SwitchTask.
            Single request3 = request2.doAfterTerminate(consumer2).observeOn(AndroidSchedulers.mainThread());
            SwitchTask switchTask = new SwitchTask(13, presenter);
            // ON_ERROR_MISSING hands any error that reaches this observer to RxJavaPlugins.onError
            // instead of to a handler here.
            Consumer<Throwable> errorHandler = Functions.ON_ERROR_MISSING;
            ConsumerSingleObserver subscriber = new ConsumerSingleObserver<>(switchTask, errorHandler);
            request3.subscribe(subscriber);
            // Adding the observer lets the presenter cancel the request when its disposables are
            // cleared.
            presenter.disposables.add(subscriber);
            AnalyticsLogger.logButtonClick("add_ca_step1_unlink_b");
        }
        // Runs for every button, whether or not unlink was chosen.
        host.showDialog(dialog);
    }
}
