/*
 * Click handler for the cover flow stream screen; the action code given at construction picks its
 * behaviour. Action 0 posts the screen's selected items as alert rules for the selected device,
 * and any other code toggles the talkback panel.
 */
package app.ui.handlers;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

import java.util.HashMap;

import account.Account;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import app.rules.RulesScope;
import config.AppConfig;
import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.core2.HttpUtil;
import app.dispatch.CallbackAdapter;
import model.AccountInfo;
import app.device.tasks.SwitchTask;
import app.device.tasks.ResultHandler;
import app.pelvilor.util.PelvilorUtils;

public final class CoverFlowClickListener implements View.OnClickListener {
    public final int action;
    public final ActivityCoverFlowStream stream;

    public CoverFlowClickListener(ActivityCoverFlowStream activityCoverFlowStream, int i) {
        this.action = i;
        this.stream = activityCoverFlowStream;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ActivityCoverFlowStream activityCoverFlowStream = this.stream;
                activityCoverFlowStream.getClass();
                // Accounts that are not full get the feature-unavailable notice, and no request is
                // made.
                if (!((Account) AppConfig.getAccount()).isFullAccount()) {
                    PelvilorUtils.showFeatureUnavailable(activityCoverFlowStream);
                    return;
                }
                AccountManager accountManager = AccountManager.instance;
                RulesScope authProvider = new RulesScope(accountManager);
                CameraDevice selectedDevice = BaseActivity.selectedDevice;
                AccountInfo accountInfo = AccountInfo.fromItems(activityCoverFlowStream.selectedItems);
                // The path is authenticatorUrl/analytics/<node id>/<group>/alerts/rules, built
                // from the globally selected device.
                String endpoint = String.format("%s/analytics/%s/%s/alerts/rules", accountManager.authenticatorUrl, selectedDevice.getNodeId(), selectedDevice.group);
                HashMap map = new HashMap();
                map.put("Authorization", "ExampleToken " + accountManager.authToken);
                map.put("Content-Type", "application/x-www-form-urlencoded");
                // The response is passed through a ResultHandler (code 9); the chain subscribes on
                // the io scheduler and delivers on the Android main thread, so the callbacks may
                // touch views.
                Single result = new HttpUtil.Request("POST", endpoint, accountInfo.toFormData(), map, null).toTask().flatMap(new ResultHandler(9, activityCoverFlowStream, authProvider)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                CoverFlowResultCallback callback = new CoverFlowResultCallback(activityCoverFlowStream, 1);
                // CoverFlowResultCallback runs on subscription, SwitchTask (code 9) takes success
                // and CallbackAdapter (code 11) takes errors; the disposable is kept in the
                // activity's disposables.
                Disposable disposable = result.doOnSubscribe(callback).subscribe(new SwitchTask(9, activityCoverFlowStream), new CallbackAdapter(11, activityCoverFlowStream));
                activityCoverFlowStream.disposables.add(disposable);
                return;
            default:
                ActivityCoverFlowStream activityCoverFlowStream2 = this.stream;
                // Visibility 0 is View.VISIBLE: a visible talkback panel is hidden, otherwise
                // talkback is started.
                if (activityCoverFlowStream2.talkBackLayout.getVisibility() == 0) {
                    activityCoverFlowStream2.hideTalkbackView();
                    return;
                } else {
                    activityCoverFlowStream2.startTalkback();
                    return;
                }
        }
    }
}
