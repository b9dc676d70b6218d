/*
 * Single View.OnClickListener shared by many install and scheduling screens: the type given at
 * construction picks a switch case, and target is cast to the screen class that case expects.
 * Several cases just forward the tap to a listener, callbacks or presenter held by the target and
 * log an analytics event. Case 4 carries the add-recorder-by-IP flow: it reads the form, resolves
 * the model key, validates the fields, fills the presenter's CameraDevice, builds a JSON request,
 * publishes it through the IoT shadow client and starts a timeout thread. Any type outside 0 to 10
 * falls to the time-scheduling case.
 */
package app.evvinor.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelvilor.manythingviewer.Activities.Scheduling.TimeSchedulingActivity;
import com.pelvilor.manythingviewer.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.CallbackRouter;
import app.camera3.CameraDevice;
import app.pelvilor.util.PelvilorUtils;
import app.connection.ConnectionContext;
import app.core.EventDispatcher;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.dvr.setup.AddDvrFragment;
import app.dvr.setup.AddDvrLayoutFactory;
import app.dvr.setup.AddDvrPresenter;
import app.dvr.setup.ConnectionTimeoutThread;
import melroTro.MelroTroFragment;
import melroTro.MelroTroPresenter;
import app.install.InstallProgressFragment;
import app.install2.InstallTypePresenter;
import app.install2.InstallTypeScreen;
import app.iot.IotShadowClient;
import app.schedule.dialog.ActionSettingsDialog;
import app.schedule.dialog.OnScheduleSelectedListener;
import app.schedule.dialog.YesNoDialog;
import app.scheduling.FilterCategory;
import app.scheduling.PositionHolder;
import app.scheduling.ScheduleEditor;
import app.schedule.model.ScheduleEvent;
import app.mvp.SettingsPresenter;
import app.tasks.DialogUpdateTask;
import app.util.TimeUtils;
import app.unlink.UnlinkPresenter;
import app.unlink.UnlinkStepFragment;

public final class ClickDispatcher implements View.OnClickListener {
    // Selects which screen's click is handled; target is that screen.
    public final int type;
    public final Object target;

    /**
     * type and target must agree: if the case for this type casts target to a different class, the
     * first click fails with ClassCastException, not the constructor.
     */
    public ClickDispatcher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        int kind = type;
        int one = 1;
        // Flag set to 1 only when case 4 finds a dotted-quad IPv4 address; it decides whether
        // ipv4Address is filled.
        int ipValid = 0;
        switch (kind) {
            case 0:
                ((CompatibleRecordersFragment) target).listener.onCompatibleRecordersContinue();
                return;
            case 1:
                ((MonitorKeyboardMouseFragment) target).listener.onMonitorYes();
                return;
            case 2:
                ((InstallTypeFragment) target).listener.onNoRecorderSelected();
                return;
            case 3:
                {
                    IntroVideoFragment fragment = (IntroVideoFragment) target;
                    fragment.rootView.findViewById(R.id.buttonContainer).setVisibility(View.VISIBLE);
                    // The button container appears at once, and DialogUpdateTask(9, fragment) runs
                    // through the root view 5000 ms later.
                    fragment.rootView.postDelayed(new DialogUpdateTask(9, fragment), 5000);
                    return;
                }
            case 4:
                {
                    AddDvrFragment fragment = (AddDvrFragment) target;
                    fragment.getClass();
                    AnalyticsLogger.logButtonClick("add_ca_add_ip_install_b");
                    TextView buttonText = (TextView) ((AddDvrLayoutFactory) fragment.view).rootView.findViewById(R.id.subscriberButtonText);
                    EditText ipField = (EditText) ((AddDvrLayoutFactory) fragment.view).rootView.findViewById(R.id.ipAddressEditText);
                    EditText portField = (EditText) ((AddDvrLayoutFactory) fragment.view).rootView.findViewById(R.id.portEditText);
                    EditText usernameField = (EditText) ((AddDvrLayoutFactory) fragment.view).rootView.findViewById(R.id.usernameEditText);
                    TextInputEditText passwordField = (TextInputEditText) ((AddDvrLayoutFactory) fragment.view).rootView.findViewById(R.id.passwordEditText);
                    TextView typeText = (TextView) ((AddDvrLayoutFactory) fragment.view).rootView.findViewById(R.id.typeLayout);
                    buttonText.setText(fragment.getStringSafe(R.string.connecting___));

                    AddDvrPresenter presenter = (AddDvrPresenter) fragment.presenter;
                    String typeName = typeText.getText().toString();
                    // Linear search for the first model whose label equals the shown type name;
                    // with no match key stays "", which fails the empty-field check below and
                    // shows the incomplete-fields error.
                    Iterator iterator = fragment.dvrModels.iterator();
                    String key;
                    while (true) {
                        if (!iterator.hasNext()) {
                            key = "";
                            break;
                        }
                        AddDvrFragment.DvrModel model = (AddDvrFragment.DvrModel) iterator.next();
                        if (model.label.equals(typeName)) {
                            key = model.key;
                            break;
                        }
                    }

                    String ip = ipField.getText().toString();
                    String port = portField.getText().toString();
                    String username = usernameField.getText().toString();
                    String password = passwordField.getText().toString();
                    presenter.getClass();
                    // Both the null checks and the empty checks lead to showIncompleteFieldsError;
                    // the request is built only when all five values are present and non-empty.
                    if (key != null && ip != null && port != null && username != null && password != null) {
                        if (!key.isEmpty() && !ip.isEmpty() && !port.isEmpty() && !username.isEmpty() && !password.isEmpty()) {
                            String trimmedIp = ip.replaceAll(" ", "");
                            String trimmedPort = port.replaceAll(" ", "");
                            String trimmedUsername = username.replaceAll(" ", "");
                            String trimmedPassword = password.replaceAll(" ", "");
                            // The four trimmed values reach the view's display methods before the
                            // active check, so they are shown even when a request is already
                            // running.
                            presenter.view.showInfoMessage(trimmedIp);
                            presenter.view.showStatusText(trimmedPort);
                            presenter.view.showProgressMessage(trimmedUsername);
                            presenter.view.showErrorMessage(trimmedPassword);

                            // active guards against double taps: a second click while active is
                            // still true returns here without a second publish.
                            if (presenter.active) return;
                            presenter.active = true;
                            // CameraDevice.fromTypeName(key) supplies the device record;
                            // hostAddress, ipAddress, modelName and shadowId are all set to the
                            // same trimmed IP.
                            presenter.deviceInfo = CameraDevice.fromTypeName(key);
                            presenter.deviceInfo.hostAddress = trimmedIp;
                            presenter.deviceInfo.ipAddress = trimmedIp;
                            // A port with non-digits throws NumberFormatException here; active is
                            // then cleared again and the incomplete-fields error is shown.
                            try {
                                presenter.deviceInfo.port = Integer.parseInt(trimmedPort);
                            } catch (NumberFormatException e) {
                                presenter.active = false;
                                presenter.view.showIncompleteFieldsError();
                                return;
                            }
                            presenter.deviceInfo.username = trimmedUsername;
                            presenter.deviceInfo.password = trimmedPassword;
                            presenter.deviceInfo.modelName = trimmedIp;
                            presenter.deviceInfo.shadowId = trimmedIp;
                            presenter.deviceInfo.cloudAvailable = true;
                            boolean hasEnoughSpace = PelvilorUtils.hasEnoughSpace;

                            ipCheck: {
                                if (trimmedIp != null) {
                                    try {
                                        if (!trimmedIp.isEmpty()) {
                                            // String.split drops trailing empty parts, so
                                            // "10.0.0.5." still yields four octets; the endsWith
                                            // check below is what rejects it.
                                            String[] octets = trimmedIp.split("\\.");
                                            if (octets.length == 4) {
                                                for (String part : octets) {
                                                    // parseInt accepts a leading sign, so "-1" parses
                                                    // and is then rejected by the range test.
                                                    int octet = Integer.parseInt(part);
                                                    if (octet < 0 || octet > 255) {
                                                        break ipCheck;
                                                    }
                                                }
                                                if (!trimmedIp.endsWith(".")) {
                                                    ipValid = 1;
                                                }
                                            }
                                        }
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            }

                            if (ipValid != 0) {
                                presenter.deviceInfo.ipv4Address = trimmedIp;
                            }
                            presenter.getAnalytics().logDeviceEvent("lookup_model", presenter.deviceInfo, null);
                            CameraDevice deviceRef = presenter.deviceInfo;
                            String type = key.toLowerCase();
                            ConnectionContext connection = presenter.getConnection();
                            deviceRef.getClass();
                            // The connection must be an IotShadowClient; the secret key of its
                            // link encrypts the password before it goes into the JSON.
                            IotShadowClient client = (IotShadowClient) connection;
                            String encryptedPassword = PelvilorUtils.encryptAes256Base64(client.link.getSecretKey(), deviceRef.password);
                            // Resulting object: credentials with username and encrypted password,
                            // actions with authenticate true, addByIP with ip and port, type as
                            // the lower-cased model key, and the device time zone id plus its raw
                            // offset in seconds.
                            JSONObject json = new JSONObject();
                            try {
                                JSONObject credentials = new JSONObject();
                                credentials.put("username", deviceRef.username);
                                credentials.put("password", encryptedPassword);
                                JSONObject addByIp = new JSONObject();
                                String ipValue = deviceRef.ipAddress;
                                // An IP typed as only spaces passes the isEmpty checks but trims
                                // to "", so the shadowId branch is taken; shadowId holds the same
                                // trimmed text.
                                if (ipValue != null && !ipValue.isEmpty()) {
                                    addByIp.put("ip", deviceRef.ipAddress);
                                } else {
                                    addByIp.put("ip", deviceRef.shadowId);
                                }
                                int port2 = deviceRef.port;
                                // A stored port of 0, which parseInt gives for an input such as
                                // "0", is sent as 80; any other parsed value is sent unchanged.
                                if (port2 == 0) {
                                    addByIp.put("port", 80);
                                } else {
                                    addByIp.put("port", port2);
                                }
                                JSONObject actions = new JSONObject();
                                actions.put("authenticate", true);
                                json.put("credentials", credentials);
                                json.put("actions", actions);
                                json.put("addByIP", addByIp);
                                json.put("type", type);
                                json.put("tz", TimeUtils.getTimeZoneId());
                                json.put("tzOffset", TimeUtils.getRawOffsetSeconds());
                            } catch (JSONException e) {
                                // A JSONException is only printed; the request below is still
                                // wrapped and published with whatever fields were added before the
                                // failure.
                                e.printStackTrace();
                            }
                            JSONObject wrapped = deviceRef.wrapInDevices(json);
                            ConnectionContext publishContext = presenter.getConnection();
                            String payload = wrapped.toString();
                            // The reply is routed through CallbackRouter(11, presenter), and
                            // ConnectionTimeoutThread is started only after publish returns.
                            CallbackRouter router = new CallbackRouter(11, presenter);
                            IotShadowClient publishClient = (IotShadowClient) publishContext;
                            publishClient.publish(payload, router);
                            new ConnectionTimeoutThread(presenter).start();
                        } else {
                            presenter.view.showIncompleteFieldsError();
                        }
                    } else {
                        presenter.view.showIncompleteFieldsError();
                    }
                    return;
                }
            case 5:
                {
                    UnlinkStepFragment fragment = (UnlinkStepFragment) target;
                    // Advances through the callbacks object, which must be a SettingsPresenter,
                    // then logs the button click and a start_install event on the
                    // UnlinkPresenter's analytics.
                    int initialMode = UnlinkStepFragment.INITIAL_MODE;
                    ((SettingsPresenter) fragment.callbacks).onContinue();
                    AnalyticsLogger.logButtonClick("add_ca_step1_continue_b");
                    ((UnlinkPresenter) fragment.presenter).getAnalytics().logEvent("start_install");
                    return;
                }
            case 6:
                {
                    // trim removes leading and trailing whitespace only, so "  abc " is searched
                    // as "abc" while inner spaces stay.
                    MelroTroFragment fragment = (MelroTroFragment) target;
                    ((MelroTroPresenter) fragment.presenter).startSearch(((EditText) fragment.getView().findViewById(R.id.melroTro)).getText().toString().trim());
                    AnalyticsLogger.logButtonClick("add_ca_step1_search_b");
                    return;
                }
            case 7:
                {
                    InstallProgressFragment fragment = (InstallProgressFragment) target;
                    int stateIdle = InstallProgressFragment.STATE_IDLE;
                    fragment.getClass();
                    // With notifyEnabled on, a login request opens with the two log-in strings, 3
                    // and EventDispatcher(4); otherwise the callbacks presenter shows its
                    // login-required screen.
                    if (AccountManager.instance.notifyEnabled) {
                        fragment.openRequest(fragment.getStringSafe(R.string.log_in_required), fragment.getStringSafe(R.string.log_in_as_subscriber), 3, new EventDispatcher(4));
                    } else {
                        ((SettingsPresenter) fragment.callbacks).showLoginRequired();
                    }
                    return;
                }
            case 8:
                {
                    InstallTypeScreen fragment = (InstallTypeScreen) target;
                    fragment.getClass();
                    AnalyticsLogger.logButtonClick("add_ca_step2_add_ip_b");
                    ((SettingsPresenter) fragment.callbacks).showSignInScreen();
                    ((InstallTypePresenter) fragment.presenter).getAnalytics().logEvent("add_by_ip");
                    return;
                }
            case 9:
                {
                    ActionSettingsDialog dialog = (ActionSettingsDialog) target;
                    // Nothing happens and the dialog stays open unless changed is set. The
                    // position is 1 when startCheckBox is checked and 0 otherwise, and the host
                    // activity must implement OnScheduleSelectedListener.
                    if (dialog.changed) {
                        int checked = ((RadioButton) dialog.getView().findViewById(R.id.startCheckBox)).isChecked() ? 1 : 0;
                        OnScheduleSelectedListener activity = (OnScheduleSelectedListener) dialog.getActivity();
                        PositionHolder holder = new PositionHolder();
                        holder.position = checked;
                        dialog.getArguments().getInt("id");
                        activity.onScheduleSelected(holder);
                        dialog.dismiss();
                    }
                    return;
                }
            case 10:
                {
                    YesNoDialog dialog = (YesNoDialog) target;
                    dialog.dismiss();
                    return;
                }
            default:
                {
                    // Reached for every type not matched above, not only 11; it starts a new
                    // schedule event at 00:00 with repeat 1.
                    TimeSchedulingActivity activity = (TimeSchedulingActivity) target;
                    activity.getClass();
                    ScheduleEvent builder = new ScheduleEvent();
                    builder.setTime("00:00");
                    builder.setRepeat(1);
                    String category;
                    // Category falls back to "r" when the intent has no extras or no
                    // categoryFilterKey; otherwise the stored int indexes FilterCategory.values(),
                    // so it must lie between 0 and the enum size minus one or the lookup throws
                    // ArrayIndexOutOfBoundsException.
                    if ((activity.getIntent().getExtras() == null || !activity.getIntent().getExtras().containsKey("categoryFilterKey") ? 0 : one) == 0) {
                        category = "r";
                    } else {
                        int categoryIndex = activity.getIntent().getExtras().getInt("categoryFilterKey");
                        FilterCategory[] values = FilterCategory.values();
                        category = values[categoryIndex].toString();
                    }
                    builder.setType(category);
                    // Bundle.getInt returns 0 when schedulePosition is absent, so the day defaults
                    // to 0; the extras bundle itself must exist at this point.
                    builder.setDay(activity.getIntent().getExtras().getInt("schedulePosition"));
                    ScheduleEditor editor = activity.presenter;
                    editor.selectedEvent = builder;
                    editor.editingEvent = builder.clone();
                    // Type "trigger_type" opens the other settings dialog; every other type,
                    // including the "r" fallback, opens the standard one.
                    if (!builder.getType().contentEquals("trigger_type")) {
                        activity.showSettingsDialog();
                    } else {
                        activity.showOtherSettingsDialog();
                    }
                    return;
                }
        }
    }
}
