/*
 * Screen where the user enters a cloud id so that the presenter can link an adapter. onViewReady
 * fills the field with the current device's name and attaches searchClickListener to the search
 * button holder. It also fills a spinner with the distinct, non-empty names of the account's
 * cameras, and picking one copies it into the field. As the MelroTroView, the fragment opens
 * dialogs through openRequest when the presenter asks. It hands link success, access denial and
 * HTTP errors to the hosting SettingsPresenter. That host must be a SettingsPresenter before
 * createPresenter runs, since the presenter is built with its getPresenterHost().
 */
package melroTro;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.Fragments.MelroTro.CustomSpinner;
import com.pelvilor.manythingviewer.R;

import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.dialog2.MessageDialogFragment;
import app.ui.handlers.BasePresenterFragment;
import app.mvp.ViewBase;
import app.evvinor.fragments.ClickDispatcher;
import app.mvp.BasePresenter;
import app.mvp.SettingsPresenter;
import app.mvp.Presenter;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class MelroTroFragment extends BasePresenterFragment implements MelroTroView {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Backs the spinner adapter, and CloudIdSpinnerListener reads it by position, so the list and
     * the adapter must keep the same order.
     */
    public final ArrayList<String> cloudIds = new ArrayList<>();
    public final ClickDispatcher searchClickListener = new ClickDispatcher(6, this);

    @Override
    public final int getColumnCount() {
        return 0;
    }

    @Override
    public final Presenter createPresenter() {
        return new MelroTroPresenter(this, ((SettingsPresenter) this.callbacks).getPresenterHost());
    }

    @Override
    public final ViewBase createView() {
        return new MelroTroViewBuilder();
    }

    @Override
    public final void onViewReady(View view) {
        ((EditText) view.findViewById(R.id.melroTro)).setText(((MelroTroPresenter) this.presenter).getDevice().name);
        view.findViewById(R.id.searchButtonHolder).setOnClickListener(this.searchClickListener);
        // Cleared first so that a repeated onViewReady on the same fragment doesn't append every
        // name a second time.
        this.cloudIds.clear();
        // Collect the distinct, non-empty cloud ids of the account's devices
        BasePresenter<?> cloudIdPresenter = (MelroTroPresenter) this.presenter;
        ArrayList<String> list = new ArrayList<>();
        // The set drops repeats, so cameras named A, B, A give two spinner rows. Row order then
        // follows the set's iteration order, not the camera list.
        HashSet<String> set = new HashSet<>();
        for (int i = 0; i < cloudIdPresenter.getRequestFactory().account.cameras.size(); i++) {
            CameraDevice device = cloudIdPresenter.getRequestFactory().account.cameras.get(i);
            String cloudId = device.name;
            if (cloudId != null && !cloudId.isEmpty()) {
                set.add(device.name);
            }
        }
        list.addAll(set);
        this.cloudIds.addAll(list);
        // With no usable names, the spinner is hidden (8 is View.GONE) and gets neither an adapter
        // nor a listener.
        if (this.cloudIds.size() > 0) {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, this.cloudIds);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((CustomSpinner) view.findViewById(R.id.spinner)).setAdapter(arrayAdapter);
            ((CustomSpinner) view.findViewById(R.id.spinner)).setOnItemSelectedEvenIfUnchangedListener(new CloudIdSpinnerListener(this, view));
        } else {
            view.findViewById(R.id.spinner).setVisibility(8);
        }
        AnalyticsLogger.logPageView("add_ca_step1_v");
    }

    @Override
    public final void showError(int i, String str) {
        // Shows the same generic communication dialog whatever i and str are. The code and text go
        // only into the analytics event, together with the device name, or "not_found" when there
        // is no device.
        openRequest(getStringSafe(R.string.error), getStringSafe(R.string.na_couldnt_communicate), 1, null);
        BasePresenter<?> cloudIdPresenter = (MelroTroPresenter) this.presenter;
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("code", i);
            jSONObject.put("error", str);
            jSONObject.put("cloudid", cloudIdPresenter.getDevice() != null ? cloudIdPresenter.getDevice().name : "not_found");
            cloudIdPresenter.getAnalytics().logEvent("enter_cloud_id_general_error", jSONObject);
        } catch (JSONException e) {
            e.toString();
        }
    }

    @Override
    public final void showConnectionError() {
        openRequest(getStringSafe(R.string.error), getStringSafe(R.string.na_connection_error), 1, null);
    }

    @Override
    public final MessageDialogFragment showProgressDialog() {
        // Opens a dialog with no title or message. The presenter keeps the returned fragment in
        // linkResult and later passes it to hideProgressDialog.
        return openRequest(null, null, 0, null);
    }

    @Override
    public final void hideProgressDialog(MessageDialogFragment messageDialogFragment) {
        // The dialog may be null when nothing ever stored it in linkResult, so the null check
        // avoids a crash.
        if (messageDialogFragment != null) {
            messageDialogFragment.dismiss();
        }
    }

    /**
     * Success, access denial and HTTP errors are not shown here. They go to the hosting
     * SettingsPresenter.
     */
    @Override
    public final void onLinkSucceeded() {
        ((SettingsPresenter) this.callbacks).onLinkSucceeded();
    }

    @Override
    public final void onAccessDenied() {
        ((SettingsPresenter) this.callbacks).onAccessDenied();
    }

    @Override
    public final void showEmptyCloudIdError() {
        openRequest(null, getStringSafe(R.string.please_enter_cloud_id), 1, null);
    }

    @Override
    public final void showHttpError(int i) {
        ((SettingsPresenter) this.callbacks).showHttpError(i);
    }
}
