/*
 * Links the device to an adapter by cloud id, following up to one redirect, then waits for the
 * adapter to report in. startSearch checks the id, stores it as the device name and sends the link
 * request to the account's authenticator URL. handleLocationResponse repeats the request at a
 * "location" URL found in a 200 body. handleLinkResponse acts on the final status. On 200 it
 * connects the shadow client with the parsed CaLink, asks for the adapter platform, and blocks on
 * linkSignal until onAdapterFound releases it or 30 seconds pass. On 307 it POSTs to the Location
 * header.
 */
package melroTro;

import com.google.gson.Gson;
import com.pelvilor.manythingviewer.Classes.iot.model.CaLink;

import app.api.BaseRequest;
import api.CaLinkEnvelope;
import app.core2.HttpUtil;
import app.dialog2.MessageDialogFragment;
import app.callbacks.CallbackRouter;
import app.callbacks.ResponseHandler;
import app.core.ConverterUtils;
import app.util.Holder;
import app.iot.IotShadowClient;
import app.mvp.BasePresenter;
import app.mvp.PresenterHost;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.device.tasks.ChannelTask;
import app.device.tasks.LoginHandler;
import tasks.ShadowPostTask;
import app.device.tasks.SwitchCallback;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MelroTroPresenter extends BasePresenter<MelroTroView> {
    /**
     * CloudIdSearchConsumer kind 0 sets this to the progress dialog. handleLinkResponse and
     * ResponseConsumer kind 1 read it back as a MessageDialogFragment to dismiss the dialog.
     */
    public final Holder linkResult = new Holder();
    /**
     * Starts with no permits, so tryAcquire must wait for a release. A release with no waiter
     * leaves a permit behind, and a later tryAcquire then returns at once.
     */
    public final Semaphore linkSignal = new Semaphore(0);

    public MelroTroPresenter(MelroTroView melroTroView, PresenterHost presenterHost) {
        super(melroTroView, presenterHost);
    }

    public final void startSearch(String str) {
        // A null or empty id shows the prompt, sends no request and leaves the device name as it
        // was.
        if (str == null || str.isEmpty()) {
            ((MelroTroView) this.view).showEmptyCloudIdError();
            return;
        } else {
            // Stored before the request so that showError's analytics report this id.
            getDevice().name = str;
        }
        // The dialog opens on subscription. The response goes through ResponseConsumer kind 0 to
        // handleLocationResponse, and failures go to ErrorConsumer kind 0. Both run on the io
        // scheduler, not the main thread.
        this.disposables.add(getRequestFactory().buildLinkRequest(str, getRequestFactory().account.authenticatorUrl).toTask().subscribeOn(Schedulers.io()).doOnSubscribe(new CloudIdSearchConsumer(this, 0)).observeOn(Schedulers.io()).subscribe(new ResponseConsumer(this, str, 0), new ErrorConsumer(this, 0)));
    }

    public final void handleLocationResponse(HttpUtil.Response response, String str) {
        if (response.code == 200) {
            try {
                // A 200 body such as {"location": L} with a non-empty L repeats the link request
                // at L. A missing or empty location treats this response as final.
                String optString = new JSONObject(response.body).optString("location");
                if (optString == null || optString.isEmpty()) {
                    handleLinkResponse(response, str);
                } else {
                    // Failures of the repeated request reach CloudIdSearchConsumer kind 1, which
                    // shows them through showError.
                    this.disposables.add(getRequestFactory().buildLinkRequest(str, optString).toTask().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).doAfterTerminate(new CallbackRouter(14, this)).subscribe(new ResponseHandler(8, this, str), new CloudIdSearchConsumer(this, 1)));
                }
            } catch (JSONException e) {
                // A 200 body that is not JSON ends here: handleLinkResponse is not called.
                e.printStackTrace();
            }
        } else {
            // Any non-200 status skips the location check.
            handleLinkResponse(response, str);
        }
    }

    public final void handleLinkResponse(HttpUtil.Response response, String str) {
        String str2 = "Location";
        MelroTroView melroTroView = (MelroTroView) this.view;
        // Dismisses the progress dialog first, whatever the status turns out to be.
        melroTroView.hideProgressDialog((MessageDialogFragment) this.linkResult.value);
        int i = response.code;
        String str3 = "adapter_link_response_404";
        if (i == 200) {
            // The body is read as CaLinkEnvelope<CaLink> through CaLinkTypeToken, and its data is
            // passed to the shadow client's connect.
            getAnalytics().logEvent("adapter_link_response_200", eventParams());
            ((IotShadowClient) getConnection()).connect((CaLink) ((CaLinkEnvelope) new Gson().fromJson(response.body, new CaLinkTypeToken().getType())).getData());
            BaseRequest requests = getRequestFactory();
            HashMap hashMap = new HashMap();
            hashMap.put("Authorization", "PelvilorToken " + requests.account.authToken);
            // Asks the authenticator for the adapter's platform, sending the account token.
            // ResponseConsumer kind 1 handles the reply.
            this.disposables.add(ConverterUtils.request("GET", String.format("%s/adapter/%s/platform", requests.account.authenticatorUrl, str, requests.account.uid), null, hashMap, null).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new ResponseConsumer(this, str, 1), new ErrorConsumer(this, 1)));
            // Block until onAdapterFound() releases the signal, at most 30 seconds
            try {
                // A false return means no release came within 30 seconds, so the timeout is logged
                // and a connection error shown. An interrupt ends the wait with no message.
                if (!this.linkSignal.tryAcquire(30, TimeUnit.SECONDS)) {
                    getAnalytics().logEvent("adapter_link_timeout", eventParams());
                    melroTroView.showConnectionError();
                }
            } catch (InterruptedException unused) {
            }
        } else if (i != 307) {
            // 500, 404 and 400 are logged and passed to showHttpError, and 403 is logged and goes
            // to onAccessDenied. Any other status except 307 goes to showError with the raw body.
            String str4 = "adapter_link_response_400";
            if (i == 500) {
                getAnalytics().logEvent("adapter_link_response_500", eventParams());
                melroTroView.showHttpError(response.code);
            } else if (i == 404) {
                getAnalytics().logEvent(str3, eventParams());
                melroTroView.showHttpError(response.code);
            } else if (i == 400) {
                getAnalytics().logEvent(str4, eventParams());
                melroTroView.showHttpError(response.code);
            } else if (i == 403) {
                getAnalytics().logEvent("adapter_link_response_403", eventParams());
                melroTroView.onAccessDenied();
            } else {
                melroTroView.showError(response.code, response.body);
            }
        } else if (!response.headers.containsKey(str2)) {
            // A 307 with no Location header, or with an empty list, is shown as a generic error.
            melroTroView.showError(response.code, response.body);
        } else if (((List) response.headers.get(str2)).size() < 1) {
            melroTroView.showError(response.code, response.body);
        } else {
            List list = (List) response.headers.get(str2);
            Holder dialogHolder = new Holder();
            BaseRequest redirectRequests = getRequestFactory();
            // Only the first Location value is used as the POST URL.
            String str5 = (String) list.get(0);
            HashMap hashMap2 = new HashMap();
            hashMap2.put("Authorization", "PelvilorToken " + redirectRequests.account.authToken);
            // Unlike the other requests, this one is observed on the main thread. The same
            // dialogHolder goes to both the subscribe and the terminate callbacks.
            this.disposables.add(ConverterUtils.request("POST", String.format(str5, new Object[0]), null, hashMap2, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new LoginHandler(10, this, dialogHolder)).doAfterTerminate(new ResponseHandler(9, this, dialogHolder)).subscribe(new ChannelTask(9, this, str), new SwitchCallback(15, this)));
        }
    }

    /** The shadow connection the link opened is up: the adapter is found. */
    @Override
    public final void onConnected() {
        onAdapterFound();
    }

    @Override
    public final void onAdapterFound() {
        // Posts a ShadowPostTask to the client's handler. It then releases linkSignal so that a
        // waiting handleLinkResponse returns, and finally reports success and logs it.
        IotShadowClient iotShadowClient = (IotShadowClient) getConnection();
        iotShadowClient.handler.post(new ShadowPostTask(5, iotShadowClient, this));
        this.linkSignal.release();
        ((MelroTroView) this.view).onLinkSucceeded();
        getAnalytics().logEvent("adapter_found", eventParams());
    }
}
