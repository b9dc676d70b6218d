package app.tasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.discovery.DeviceAuthPresenter;
import app.discovery.DiscoveryFragment;
import app.dvr.setup.ConnectionTimeoutThread;
import app.evvinor.fragments.AddOnvifViaIpFragment;
import app.evvinor.fragments.CameraSelectFragment;
import app.evvinor.fragments.IntroVideoFragment;
import app.install2.InstallTypeScreen;
import app.install2.InstallTypeViewFactory;
import app.iot.IotShadowClient;
import app.iot.ShadowUtils;
import app.mvp.BasePresenter;
import app.mvp.SettingsPresenter;
import app.ui.handlers.BaseListFragment;
import app.ui.handlers.BasePresenterFragment;
import app.ui.handlers.UiUpdateTask;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivityWebScreens;
import com.pelvilor.manythingviewer.R;

/**
 * One-shot UI update posted to the main thread (or a worker handler); the kind picks the update and
 * the target is the screen or client it acts on. Where two screens share a kind, the target's type
 * tells them apart. The tree imports this class as DialogUpdateTask, ListUpdateTask and RefreshTask.
 */
public final class DialogUpdateTask implements Runnable {

    public final int kind;
    public final Object target;

    public DialogUpdateTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
        case 2:
            // two seconds after resume: reload the device list
            ((ActivityDeviceList) target).refreshDeviceList();
            break;
        case 3:
            // install page loaded: sign the web portal in, as for the additional-users page
            new UiUpdateTask(1, target).run();
            break;
        case 4:
            // no labels selected: the label icon shows the empty brain
            ((ImageView) ((ActivityCoverFlowStream) target).findViewById(R.id.britetor_icon)).setImageResource(R.drawable.empty_brain);
            break;
        case 6:
            // the discovered list changed: redraw it and tell the listener the enabled set
            ((CameraSelectFragment) target).refreshDeviceList();
            break;
        case 7:
            if (target instanceof AddOnvifViaIpFragment) {
                // rejected login: the button goes back from "connecting..." to "continue"
                AddOnvifViaIpFragment fragment = (AddOnvifViaIpFragment) target;
                fragment.subscriberButtonText.setText(fragment.getStringSafe(R.string._continue));
            } else {
                // closes the message dialog opened by showMessage, if one is open
                BasePresenterFragment fragment = (BasePresenterFragment) target;
                if (fragment.dialog != null) {
                    fragment.dialog.dismissAllowingStateLoss();
                    fragment.dialog = null;
                }
            }
            break;
        case 8:
            if (target instanceof CameraSelectFragment) {
                // 60 s after the scan started: end it, and say so when nothing was found
                CameraSelectFragment fragment = (CameraSelectFragment) target;
                try {
                    fragment.discovery.reportTimeout(fragment.scanner.getDevices());
                } catch (Exception e) {
                    e.toString();
                }
                fragment.scanner.stop();
                if (fragment.swipeRefresh != null) {
                    fragment.swipeRefresh.setRefreshing(false);
                }
                if (!fragment.initialized) {
                    fragment.showMessage(1, fragment.getStringSafe(R.string.no_cameras_found), fragment.getStringSafe(R.string.no_compatible_cameras_found));
                }
            } else {
                ((DeviceAuthPresenter) target).view.refreshList();
            }
            break;
        case 9:
            if (target instanceof IntroVideoFragment) {
                // five seconds after they were shown, the video controls hide again
                ((IntroVideoFragment) target).rootView.findViewById(R.id.buttonContainer).setVisibility(View.INVISIBLE);
            } else {
                // new discovery data in the shadow: the listening presenters fetch it
                for (Object listener : ((IotShadowClient) target).listeners) {
                    if (listener instanceof BasePresenter) {
                        ((BasePresenter) listener).fetchDiscoveryData();
                    }
                }
            }
            break;
        case 10:
            if (target instanceof ConnectionTimeoutThread) {
                // no answer from the recorder within 30 s
                ConnectionTimeoutThread thread = (ConnectionTimeoutThread) target;
                thread.presenter.view.dismissSession();
                thread.presenter.view.showConnectionError();
            } else {
                ((DiscoveryFragment) target).getAdapter2().notifyDataSetChanged();
            }
            break;
        case 11:
            // loading over: the install button shows again
            ((SettingsPresenter) ((DiscoveryFragment) target).callbacks).getHeader().rightButtonHolder.setVisibility(View.VISIBLE);
            break;
        case 12:
            if (target instanceof IotShadowClient) {
                // an empty message on shadow/get asks for the whole document (answered on get/accepted)
                IotShadowClient client = (IotShadowClient) target;
                if (client.mqttClient != null) {
                    client.mqttClient.publishString("", ShadowUtils.topicFor(client.link.getThingName(), "/shadow/get"), AWSIotMqttQos.QOS0);
                }
            } else {
                ((BaseListFragment) target).getAdapter2().notifyDataSetChanged();
            }
            break;
        default:
            // the cloud adapter check failed
            InstallTypeScreen screen = (InstallTypeScreen) target;
            ((TextView) ((InstallTypeViewFactory) screen.view).rootView.findViewById(R.id.installTypeText)).setText(screen.getStringSafe(R.string.na_we_could_not_connect));
            break;
        }
    }
}
