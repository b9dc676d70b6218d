/*
 * Dispatches callbacks that need two captured values, chosen by a kind and two untyped parameters.
 * The Consumer path forwards a link response to a presenter. The response-handler path turns a
 * Hikvision channel status reply into total and connected channel counts, stores them on the
 * AccountManager singleton and reports them to a listener. Callback results fan out to two
 * callbacks in turn, and run switches on the kind.
 */
package app.callbacks;

import app.mvp.BasePresenter;
import app.request.CameraRequest;
import app.dispatch.CallbackAdapter;
import app.callback.CallbackHolder;
import com.google.firebase.inject.Provider;
import app.devicesetup.HikvisionInstaller;
import melroTro.MelroTroPresenter;
import melroTro.MelroTroView;
import app.dialog2.MessageDialogFragment;
import app.setup.SetupPresenter;
import app.util.Holder;
import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.core2.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public final class ResponseHandler implements CallbackHolder.Callback, app.devicesetup.ResponseHandler, MessageDialogFragment.DialogCallback, Consumer, Action {
    // Selects which callback body runs for the captured pair.
    public final int kind;
    /**
     * param1 and param2 change type with the interface method invoked; each method casts them to
     * what it needs.
     */
    public final Object param1;
    public final Object param2;

    public ResponseHandler(int kind, Object param1, Object param2) {
        this.kind = kind;
        this.param1 = param1;
        this.param2 = param2;
    }

    @Override
    public void accept(Object arg) {
        // param1 must be the presenter and param2 the string passed to handleLinkResponse beside
        // the response.
        MelroTroPresenter melroTroPresenter = (MelroTroPresenter) this.param1;
        String str = (String) this.param2;
        melroTroPresenter.handleLinkResponse((HttpUtil.Response) arg, str);
    }

    @Override
    public void onResponse(String str) {
        // param2 must be a CallbackAdapter here; param1 is not read on this path.
        SetupPresenter.ProgressListener listener = (SetupPresenter.ProgressListener) this.param2;
        boolean success = HikvisionInstaller.isOkResponse(str);
        int i2 = 0;
        if (success) {
            app.devicesetup.HttpClient.HttpResponse response = app.devicesetup.HttpClient.parseResponse(str);
            try {
                new JSONObject();
                JSONObject statusList = XML.toJSONObject(response.body).getJSONObject("InputProxyChannelStatusList");
                JSONArray childResponse = statusList.optJSONArray("InputProxyChannelStatus");
                // XML.toJSONObject gives a single repeated element as an object, not an array, so
                // a one-channel reply is wrapped in a one-element array here.
                if (childResponse == null) {
                    childResponse = new JSONArray().put(statusList.getJSONObject("InputProxyChannelStatus"));
                }
                AccountManager accountManager = AccountManager.instance;
                // channelCount holds the channel count and bounds the loop; activeChannelCount is
                // reset here and then increased once per connected channel.
                accountManager.channelCount = childResponse.length();
                accountManager.activeChannelCount = 0;
                while (true) {
                    AccountManager accountManager2 = AccountManager.instance;
                    // The bound is reread from the singleton each pass. For four channels
                    // reporting connect, notDetected, connecting and disconnect, the loop counts 2
                    // and reports (4, 2, true).
                    if (i2 >= accountManager2.channelCount) {
                        break;
                    }
                    JSONObject channelObject = childResponse.getJSONObject(i2);
                    if (channelObject != null) {
                        String detectResult = channelObject.optString("chanDetectResult");
                        // Only these three detection states count as active; any other value,
                        // including an empty string for a missing key, is skipped.
                        if (detectResult.contentEquals("connect") || detectResult.contentEquals("poePortDetecting") || detectResult.contentEquals("connecting")) {
                            accountManager2.activeChannelCount++;
                        }
                    }
                    i2++;
                }
                int total = AccountManager.instance.channelCount;
                int connected = AccountManager.instance.activeChannelCount;
                ((CallbackAdapter) listener).applyDimensions(total, connected, true);
                return;
            } catch (JSONException e) {
                e.toString();
                ((CallbackAdapter) listener).applyDimensions(0, 0, false);
                return;
            }
        }
        if (!str.contains("401 ") && !str.contains("403 ")) {
            str.contains("405 ");
        }
        // Any non-OK reply, whatever its status or subStatusCode, ends in (0, 0, false); a body
        // that cannot be parsed is caught so that report still happens.
        try {
            String subStatusCode = XML.toJSONObject(app.devicesetup.HttpClient.parseResponse(str).body).optString("subStatusCode");
            if (subStatusCode != null) {
                subStatusCode.equals("notActivated");
            }
        } catch (Exception e2) {
            e2.toString();
        }
        ((CallbackAdapter) listener).applyDimensions(0, 0, false);
    }

    @Override
    public void onResult(Provider counter) {
        CallbackHolder.Callback first = (CallbackHolder.Callback) this.param1;
        CallbackHolder.Callback second = (CallbackHolder.Callback) this.param2;
        // Both callbacks get the same provider, first before second; if the first throws, the
        // second is not called.
        first.onResult(counter);
        second.onResult(counter);
    }

    @Override
    public void run() {
        // Kind 9 shows the link result dialog; any other kind (10: HDMI change ended) tells the
        // request's screen that the change for the device has ended.
        switch (this.kind) {
            case 9:
                {
                    BasePresenter presenter = (MelroTroPresenter) this.param1;
                    Holder outcome = (Holder) this.param2;
                    ((MelroTroView) presenter.view).hideProgressDialog((MessageDialogFragment) outcome.value);
                    return;
                }
            default:
                {
                    CameraRequest request = (CameraRequest) this.param1;
                    CameraDevice device = (CameraDevice) this.param2;
                    request.view.requestFinished(device);
                    return;
                }
        }
    }
}
