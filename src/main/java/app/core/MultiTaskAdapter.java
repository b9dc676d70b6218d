package app.core;

import app.account.AccountInfo;
import app.api.DeviceCommands;
import app.core2.CameraDevice;
import app.core2.HttpUtil;
import app.device.DeviceRepository;
import app.device.DeviceSwitchErrorHandler;
import app.device.DeviceSwitchTask;
import app.device.DeviceSwitchView;
import app.lambdas.IndexedConsumer;
import app.presenter.DevicePresenter;
import app.ptz.PtzController;
import app.ptz.PtzControls;
import app.schedule.ScheduleData;
import app.scheduling.ScheduleView;
import app.pelvilor.util.PelvilorUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import java.util.Objects;

/**
 * One class serves several callback interfaces; index picks the behaviour and target and argument
 * are cast per branch, so each index must be built with the matching object types.
 */
public final class MultiTaskAdapter implements Consumer {
  public final int index;
  public final Object target;
  public final Object argument;

  public MultiTaskAdapter(final int index, final Object target, final Object argument) {
    this.index = index;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final void accept(final Object o) {
    // Index 5 handles a schedule response, index 6 a device switch response, and any other index a
    // PTZ subscription.
    final int index = this.index;
    final Object argument = this.argument;
    final Object target = this.target;
    switch (index) {
      case 5: {
        final ScheduleData scheduleData = (ScheduleData) target;
        final AccountInfo accountInfo = (AccountInfo) argument;
        final HttpUtil.Response response = (HttpUtil.Response) o;
        final ScheduleView view = scheduleData.view;
        // The view is updated before the account is removed and refreshed after, so the refresh
        // shows the list without it.
        view.update(scheduleData.state);
        scheduleData.accounts.remove(accountInfo);
        view.refresh();
        return;
      }
      case 6: {
        final CameraDevice device = (CameraDevice) target;
        final DevicePresenter presenter = (DevicePresenter) argument;
        final HttpUtil.Response response = (HttpUtil.Response) o;
        Objects.requireNonNull(device, "$device");
        Objects.requireNonNull(presenter, "this$0");
        // A non-success status throws with the server text, so the switch state is left untouched
        // on failure.
        if (!PelvilorUtils.isSuccessStatus(response.code)) {
          final String responseString = response.body;
          Objects.requireNonNull(responseString, "response.body");
          throw new IllegalStateException(responseString.toString());
        }
        // Flips the stored switch state and uses the new value for the view, so a repeat delivery
        // would toggle it back.
        final boolean switchedOn = device.switchedOn ^= true;
        ((DeviceSwitchView) presenter.view).setSwitched(switchedOn);
        final CompositeDisposable disposables = (CompositeDisposable) presenter.disposables;
        ((DeviceRepository) presenter.repository).getClass();
        // After a successful switch the config is fetched again and the subscription is kept in
        // the presenter's disposables.
        final Observable configRequest = DeviceCommands.command(device, "getconfig").execute().subscribeOn(Schedulers.io());
        final DeviceSwitchTask switchTask = new DeviceSwitchTask(presenter, device, 1);
        final Action emptyAction = Functions.EMPTY_ACTION;
        disposables.add(configRequest.doOnLifecycle(switchTask, emptyAction).observeOn(AndroidSchedulers.mainThread()).subscribe(new IndexedConsumer(14, presenter), new DeviceSwitchErrorHandler(presenter, device, 1)));
        return;
      }
      default: {
        final PtzController ptzController = (PtzController) target;
        final String s = (String) argument;
        final Disposable disposable = (Disposable) o;
        final PtzControls controlsSink = ptzController.controls;
        // The controls sink may be absent, in which case nothing is disabled.
        if (controlsSink != null) {
          ((PtzControls) controlsSink).disableButton(s);
        }
        return;
      }
    }
  }
}
