/*
 * Builds the screen for adding a recorder by IP address and serves as the view that
 * AddDvrPresenter drives. The constructor fills a fixed list of recorder models and a parallel
 * list of their labels. onViewReady wires the buttons, loads the labels into the type spinner and
 * resets the form. The presenter then calls the show and session methods to report progress and
 * errors. Work posted to the UI thread goes through runOnUiThread2 or a null-checked getActivity,
 * so the posting is skipped once the fragment is detached. sessionDialog is the state shared
 * between startSession, which creates it, and dismissSession, which closes it.
 */
package app.dvr.setup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.Fragments.MelroTro.CustomSpinner;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.evvinor.fragments.ClickDispatcher;

import java.util.ArrayList;

import app.pelvilor.util.PelvilorUtils;

import app.ui.shadow.ShadowCallback;
import app.iot2.DismissListener;
import callbacks.LookupCallback;

import app.ui.handlers.UiUpdateTask;
import app.ui.handlers.ButtonClickHandler;
import app.ui.handlers.BasePresenterFragment;

import app.core2.AnalyticsLogger;

import app.camera3.CameraDevice;
import app.core.EventDispatcher;
import app.core.ShareErrorCallback;
import app.dialog2.MessageDialogFragment;
import app.mvp.SettingsPresenter;
import app.mvp.Presenter;
import app.mvp.ViewBase;

/**
 * The add DVR fragment of the app
 */
public class AddDvrFragment extends BasePresenterFragment implements AddDvrView {
    /**
     * Both listener objects are built once with the fragment and attached in onViewReady;
     * AddDvrLayoutFactory sets the info button to GONE, so the info listener sits on a hidden
     * view.
     */
    public final ButtonClickHandler infoButtonListener = new ButtonClickHandler(5, this);
    public final ClickDispatcher continueButtonListener = new ClickDispatcher(4, this);
    /**
     * Null until startSession runs; dismissSession checks for null, so it can be called before any
     * session dialog exists.
     */
    public MessageDialogFragment sessionDialog;
    /**
     * dvrModels and modelNames are parallel: index i of modelNames is the label of dvrModels entry
     * i, and spinner positions index modelNames.
     */
    public final ArrayList<DvrModel> dvrModels;
    public final ArrayList<String> modelNames;

    /**
     * The insertion order here sets the spinner order, so the first entry is what position 0, the
     * value of DEFAULT_INDEX, shows.
     */
    public AddDvrFragment() {
        dvrModels = new ArrayList<>();
        dvrModels.add(new DvrModel("Hikvision DVR/NVR", "hikvision-xvr", "admin"));
        dvrModels.add(new DvrModel("Hikvision IPC", "hikvision-ipc", "admin"));
        dvrModels.add(new DvrModel("Axis", "axis", "root"));
        dvrModels.add(new DvrModel("ONVIF", "onvif", "admin"));
        dvrModels.add(new DvrModel("Dahua", "dahua", "admin"));
        dvrModels.add(new DvrModel("Vivotek DVR/NVR", "vivotek-xvr", "admin"));
        dvrModels.add(new DvrModel("Vivotek IPC", "vivotek", "root"));
        dvrModels.add(new DvrModel("TVT", "tvt", "admin"));
        dvrModels.add(new DvrModel("Reolink", "reolink", "admin"));
        modelNames = new ArrayList<>();
        for (DvrModel model : dvrModels) {
            modelNames.add(model.label);
        }
    }

    @Override
    public final ViewBase createView() {
        return new AddDvrLayoutFactory();
    }

    @Override
    public final Presenter createPresenter() {
        // callbacks must be a SettingsPresenter or the cast throws ClassCastException; its
        // presenter host goes to the new presenter together with this fragment as the view.
        return new AddDvrPresenter(this, ((SettingsPresenter) callbacks).getPresenterHost());
    }

    @Override
    public final void onViewReady(View rootView) {

        rootView.findViewById(R.id.dvr_info_button).setOnClickListener(infoButtonListener);
        rootView.findViewById(R.id.addDVRContinueButton).setOnClickListener(continueButtonListener);

        // Theme Elements

        PelvilorUtils.applyThemeTint((ViewGroup) rootView.findViewById(R.id.addDVRContinueButton),0);

        ((SettingsPresenter) callbacks).getHeader().showBackButton();
        // Shows modelNames in the collapsed spinner, while the dropdown rows use the platform
        // dropdown item layout set just below.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                this.requireContext(), android.R.layout.simple_spinner_item, modelNames);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        CustomSpinner spinner = rootView.findViewById(R.id.spinner);
        spinner.setAdapter(spinnerArrayAdapter);
        // The listener is given the root view so that a selection can write the type label and the
        // default username into this screen's fields.
        spinner.setOnItemSelectedEvenIfUnchangedListener(new DvrTypeSpinnerListener(this, rootView));

        // Erase the EditText

        TextView typeTextView = rootView.findViewById(R.id.typeLayout);
        // The form is cleared each time the view becomes ready, except the port, which is reset to
        // 80, the standard HTTP port.
        typeTextView.setText("");

        TextView ipEditText = rootView.findViewById(R.id.ipAddressEditText);
        ipEditText.setText("");
        EditText portEditText = rootView.findViewById(R.id.portEditText);
        portEditText.setText("80");
        TextInputEditText passwordEditText = rootView.findViewById(R.id.passwordEditText);
        passwordEditText.setText("");
        EditText usernameEditText = rootView.findViewById(R.id.usernameEditText);
        usernameEditText.setText("");

        // Fire off an analytics hit

        AnalyticsLogger.logPageView("add_ca_add_ip_v");
    }

    /**
     * Shown when the device shadow reports that the recorder needs activation; its dialog callback
     * differs from the DismissListener used by the credential and channel errors.
     */
    @Override
    public final void showActivationRequired() {
        AnalyticsLogger.logPopupView("add_ca_add_ip_activate_dvr_p");
        String header = this.getStringSafe(R.string.error);
        String message = this.getStringSafe(R.string.please_activate_dvr);
        openRequest(header, message, 1, new ShareErrorCallback(28));
    }

    @Override
    public final void showInvalidCredentialsError(){
        AnalyticsLogger.logPopupView("add_ca_add_ip_invalid_creds_p");
        String header = getStringSafe(R.string.credentials_not_accepted);
        String message = getStringSafe(R.string.na_check_ip_address);
        openRequest(header, message, 1, new DismissListener());
    }

    @Override
    public final void showNoChannelsError(){
        AnalyticsLogger.logPopupView("add_ca_add_ip_no_channels_p");
        String header = this.getStringSafe(R.string.error);
        String message = this.getStringSafe(R.string.no_channels_found);
        openRequest(header, message, 1, new DismissListener());
    }

    @Override
    public final void showConnectionError(){
        // Unlike the other errors, this one has an empty header and reads its text through the
        // application context rather than getStringSafe.
        openRequest("", PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_we_could_not_connect),
                1, new ShareErrorCallback(29));
        // getActivity() may be null once the fragment is detached, so the UI update is skipped rather than
        // posted.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new UiUpdateTask(5, this));
        }
    }

    @Override
    public final void showIncompleteFieldsError(){
        AnalyticsLogger.logPopupView("add_ca_add_ip_complete_fields_p");
        String header = this.getStringSafe(R.string.error);
        String message = this.getStringSafe(R.string.please_complete_all_fields);
        openRequest(header, message, 1, new EventDispatcher(0));
        // Set the button text back to "continue"
        TextView accountSubmitText = ((AddDvrLayoutFactory)view).rootView.findViewById(R.id.subscriberButtonText);
        accountSubmitText.setText(getStringSafe(R.string._continue));
    }

    @Override
    public final void showLoading() {
        // Replaces the submit button label with the connecting text, which
        // showIncompleteFieldsError later restores; view must be the AddDvrLayoutFactory from
        // createView for the cast to succeed.
        TextView buttonText = ((AddDvrLayoutFactory)view).rootView.findViewById(R.id.subscriberButtonText);
        buttonText.setText(getStringSafe(R.string.connecting___));
    }

    @Override
    public final void showInfoMessage(String text) { runOnUiThread2(new ShadowCallback(3, this, text));}

    @Override
    public final void showStatusText(String text) { runOnUiThread2(new ShadowCallback(6, this, text));}
    @Override
    public final void showProgressMessage(String text) { runOnUiThread2(new LookupCallback(4, this, text));}

    @Override
    public final void showErrorMessage(String text) { runOnUiThread2(new LookupCallback(9, this, text));}
    @Override
    public final void runOnUiThread2(Runnable runnable) { if (getActivity() != null) { getActivity().runOnUiThread(runnable); } }

    @Override
    public final void dismissSession() {
        // Closes the dialog opened by startSession, then posts the same UiUpdateTask that
        // showConnectionError and showDeviceInfo use.
        if (sessionDialog != null) sessionDialog.dismiss();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new UiUpdateTask(5, this));
        }
    }

    @Override
    public final void startSession() {
        // The user cannot cancel this dialog, so it stays up until dismissSession runs. The
        // current time in milliseconds is used as the fragment tag. A second call replaces the
        // reference, so dismissSession reaches only the latest dialog.
        sessionDialog = MessageDialogFragment.newInstance(0, "", "");
        sessionDialog.setCancelable(false);
        sessionDialog.show(getFragmentManager(), Long.toString(System.currentTimeMillis()));
    }

    @Override
    public final void showDeviceInfo(CameraDevice deviceInfo) {
        // The UI update is posted, while showSubscriptionScreen runs directly on whatever thread
        // called this method.
        SettingsPresenter presenter2 = (SettingsPresenter)callbacks;
        runOnUiThread2(new UiUpdateTask(5, this));
        presenter2.showSubscriptionScreen(deviceInfo);
    }

    /**
     * One selectable recorder type: label is shown in the spinner and matched by
     * DvrTypeSpinnerListener, and defaultUsername is written into the username field when that
     * type is selected.
     */
    public final class DvrModel {

        public final String label;
        public final String key;
        public final String defaultUsername;

        public DvrModel(String label, String key, String defaultUsername) {
            this.label = label;
            this.key = key;
            this.defaultUsername = defaultUsername;
        }
    }

    public static final int DEFAULT_INDEX = 0;
}
