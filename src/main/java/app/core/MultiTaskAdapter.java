package app.core;

import app.core.b_2;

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
import app.ptz.PtzControls;
import app.ptz.PtzController;
import app.ptz.Sink;
import app.schedule.ScheduleData;
import app.schedule.ScheduleView;
import app.util.AppUtils;
import b3.q0_2;

/**
 * One class serves several callback interfaces; index picks the behaviour and target and argument
 * are cast per branch, so each index must be built with the matching object types.
 */
public final class MultiTaskAdapter implements t3.n_2.a_2, q3.g_2.g_3.a_2, fc.b_2 {
  public final int index;
  public final Object target;
  public final Object argument;

  public MultiTaskAdapter(final int index, final Object target, final Object argument) {
    this.index = index;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final j6.i0_2 a(final int rendererIndex, final q0_2 trackGroup, final int[] formatSupport) {
    final q3.g_2.c_2 parameters = (q3.g_2.c_2) this.target;
    final String language = (String) this.argument;
    final j6.h0_2<Integer> ordering = q3.g_2.i;
    final j6.u_2.b_2 emptyList = j6.u_2.b;
    final j6.u_2.a_2 builder = new j6.u_2.a_2<>();
    for (int trackIndex = 0; trackIndex < trackGroup.a; trackIndex++) {
      builder.c(new q3.g_2.f_2(rendererIndex, trackGroup, trackIndex, parameters, formatSupport[trackIndex], language));
    }
    return builder.e();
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
        sc.a_2.b(device, "$device");
        sc.a_2.b(presenter, "this$0");
        // A non-success status throws with the server text, so the switch state is left untouched
        // on failure.
        if (!AppUtils.isSuccessStatus(response.code)) {
          final String responseString = response.responseString;
          sc.a_2.a(responseString, "response.responseString");
          throw new IllegalStateException(responseString.toString());
        }
        // Flips the stored switch state and uses the new value for the view, so a repeat delivery
        // would toggle it back.
        final boolean switchedOn = device.switchedOn ^= true;
        ((DeviceSwitchView) presenter.view).setSwitched(switchedOn);
        final dc.a_2 disposables = (dc.a_2) presenter.disposables;
        ((DeviceRepository) presenter.repository).getClass();
        // After a successful switch the config is fetched again and the subscription is kept in
        // the presenter's disposables.
        final kc.l_2 configRequest = DeviceCommands.command(device, "getconfig").execute().i(pc.a_2.b);
        final DeviceSwitchTask switchTask = new DeviceSwitchTask(presenter, device, 1);
        final hc.a_2.a_3 emptyAction = hc.a_2.b;
        disposables.a(new kc.b_2<>(configRequest, switchTask, emptyAction).e(bc.b_2.a()).f(new IndexedConsumer(14, presenter), new DeviceSwitchErrorHandler(presenter, device, 1)));
        return;
      }
      default: {
        final PtzController ptzController = (PtzController) target;
        final String s = (String) argument;
        final dc.b_2 disposable = (dc.b_2) o;
        final Sink controlsSink = ptzController.controls;
        // The controls sink may be absent, in which case nothing is disabled.
        if (controlsSink != null) {
          ((PtzControls) controlsSink).disableButton(s);
        }
        return;
      }
    }
  }

  @Override
  public final void e(final Object o) {
    // Index 2 passes the stored event time and load data; the other cases forward no arguments.
    switch (this.index) {
      case 0: {
        ((b_2) o).O0();
        return;
      }
      case 1: {
        ((b_2) o).D0();
        return;
      }
      case 2: {
        final b_2.a_2 eventTime = (b_2.a_2) this.target;
        final b3.s_2 loadData = (b3.s_2) this.argument;
        ((b_2) o).z0(eventTime, loadData);
        return;
      }
      default: {
        final b_2 listener = (b_2) o;
        listener.G();
        listener.L();
        return;
      }
    }
  }
}
