/*
 * Acts as a single RxJava consumer whose behaviour is picked by index, with target and argument
 * cast to the types that branch expects. Index 5 takes a schedule reply: it shows the schedules,
 * drops the event from its day's list and refreshes the view. Index 6 takes a switch reply: it
 * flips the device's state, updates the host view and reloads the configuration. Any other index
 * receives a Disposable and disables the button named by argument, if the controller has controls.
 * A wrong pairing of index and objects fails with ClassCastException.
 */
package app.core;

import app.schedule.model.ScheduleEvent;
import app.camerasettings.CameraHost;
import app.camerasettings.ErrorHandler;
import app.camerasettings.SettingsApi;
import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.core2.HttpUtil;
import app.request.CameraRequest;
import app.ptz.PtzController;
import app.ptz.PtzControls;
import app.scheduling.ScheduleRepository;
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
    final int index = this.index;
    final Object argument = this.argument;
    final Object target = this.target;
    switch (index) {
      case 5: {
        final ScheduleRepository scheduleData = (ScheduleRepository) target;
        final ScheduleEvent accountInfo = (ScheduleEvent) argument;
        final HttpUtil.Response response = (HttpUtil.Response) o;
        final ScheduleView view = scheduleData.listener;
        // The view is given the map before the event is removed from that same map, and
        // refreshSchedules follows the removal.
        view.showSchedules(scheduleData.schedulesByDay);
        scheduleData.schedulesByDay.get(accountInfo.getDay()).remove(accountInfo);
        view.refreshSchedules();
        return;
      }
      case 6: {
        final CameraDevice device = (CameraDevice) target;
        final CameraRequest presenter = (CameraRequest) argument;
        final HttpUtil.Response response = (HttpUtil.Response) o;
        Objects.requireNonNull(device, "$device");
        Objects.requireNonNull(presenter, "this$0");
        // A non-success status throws with the response body as the message, so the toggle below
        // never runs. When this consumer is used in an Rx chain, the error goes to the
        // subscriber's error path.
        if (!PelvilorUtils.isSuccessStatus(response.code)) {
          final String responseString = response.body;
          Objects.requireNonNull(responseString, "response.body");
          throw new IllegalStateException(responseString.toString());
        }
        // XOR with true flips the stored flag, and the new value is both saved and passed to the
        // host; for example, false becomes true and the host is told it is now switched on.
        final boolean switchedOn = device.switchedOn ^= true;
        ((CameraHost) presenter.view).setSwitched(switchedOn);
        final CompositeDisposable disposables = (CompositeDisposable) presenter.disposables;
        ((SettingsApi) presenter.api).getClass();
        // After a successful switch the config is fetched again and the subscription is kept in
        // the presenter's disposables. As at the other "getconfig" call sites, the reload's answer
        // and failure are not used.
        final Observable configRequest = ConverterUtils.request("GET", device.host + "/sendcameratask?action=getconfig&uid=" + device.deviceId + "&token=" + AccountManager.instance.authToken, null, null, null).toObservable().subscribeOn(Schedulers.io());
        // The handler is passed as the onSubscribe action of doOnLifecycle, so it runs when the
        // reload is subscribed, before any response arrives.
        final ErrorHandler switchTask = new ErrorHandler(presenter, device, 1);
        final Action emptyAction = Functions.EMPTY_ACTION;
        // The reload runs on the io scheduler and its outcome is delivered on the main thread.
        // Keeping the subscription in the presenter's CompositeDisposable lets a later clear or
        // dispose of that container cancel it.
        disposables.add(configRequest.doOnLifecycle(switchTask, emptyAction).observeOn(AndroidSchedulers.mainThread()).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer()));
        return;
      }
      default: {
        final PtzController ptzController = (PtzController) target;
        final String s = (String) argument;
        final Disposable disposable = (Disposable) o;
        final PtzControls controlsSink = ptzController.controls;
        // Without controls, the Disposable is received and nothing else happens.
        if (controlsSink != null) {
          ((PtzControls) controlsSink).disableButton(s);
        }
        return;
      }
    }
  }
}
