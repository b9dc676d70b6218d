/*
 * Handles link responses by kind. Kind 0 passes the first link response and the cloud id to
 * handleLocationResponse. Any other kind handles the platform reply. On 200 it logs the response,
 * copies the JSON "limit" into DeviceAuthPresenter.maxConcurrentAuths and sets enabled. On any
 * other status it calls showError. Either way it then dismisses the progress dialog held in
 * linkResult.
 */
package melroTro;

import app.discovery.DeviceAuthPresenter;
import io.reactivex.functions.Consumer;
import app.core2.HttpUtil;
import app.dialog2.MessageDialogFragment;
import app.mvp.ViewContract;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseConsumer implements Consumer {
    public final String cloudId;
    public final int kind;
    public final MelroTroPresenter presenter;

    public ResponseConsumer(MelroTroPresenter presenter, String str, int i) {
        this.presenter = presenter;
        this.cloudId = str;
        this.kind = i;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                this.presenter.handleLocationResponse((HttpUtil.Response) obj, this.cloudId);
                return;
            default:
                HttpUtil.Response response = (HttpUtil.Response) obj;
                int i = response.code;
                ViewContract baseView = this.presenter.view;
                if (i == 200) {
                    this.presenter.getAnalytics().logEvent("adapter_platform_response_200", this.presenter.eventParams());
                    try {
                        JSONObject jSONObject = new JSONObject(response.body);
                        // getString throws when "platform" is missing, which skips both static
                        // assignments below.
                        jSONObject.getString("platform");
                        // These are static fields, so the values outlive this screen. A body
                        // without an integer "limit" leaves them as they were.
                        DeviceAuthPresenter.maxConcurrentAuths = jSONObject.getInt("limit");
                        DeviceAuthPresenter.enabled = true;
                    } catch (JSONException e) {
                    }
                } else {
                    ((MelroTroView) baseView).showError(i, response.body);
                }
                ((MelroTroView) baseView).hideProgressDialog((MessageDialogFragment) this.presenter.linkResult.value);
                return;
        }
    }
}
