/*
 * Shows a cloud ID search error screen and routes presenter callbacks either to dialogs or to the
 * hosting SettingsPresenter. createPresenter builds a CloudIdSearchPresenter around this fragment,
 * and createView supplies CloudIdNotFoundViewFactory. onViewReady then fills the inflated layout
 * with the device name and an error message chosen by errorCode. Error and progress methods open
 * dialogs through openRequest. Access-denied, link-success and HTTP-status events are passed
 * unchanged to callbacks, which must be a SettingsPresenter or the casts throw ClassCastException.
 */
package app.galsaria;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.pelvilor.util.PelvilorUtils;

import app.ui.handlers.ButtonClickHandler;
import app.ui.handlers.BasePresenterFragment;

import app.dialog2.MessageDialogFragment;

import app.mvp.Presenter;
import app.mvp.ViewBase;

import app.mvp.SettingsPresenter;

public class CloudIdNotFoundFragment extends BasePresenterFragment implements CloudIdSearchView {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Read only in onViewReady, so it must be set before the view is ready; the default 0 falls
     * through to the generic not-found branch.
     */
    public int errorCode = 0;
    /**
     * Attached to the search button holder in onViewReady.
     */
    public final ButtonClickHandler searchClickListener = new ButtonClickHandler(7, this);

    @Override
    public final void showError(int errorCode, String errorMessage) {
        // The message joins code and text, so 404 with "Not found" shows "404: Not found"; no
        // title is passed.
        openRequest(null, errorCode + ": " + errorMessage, 1, null);
    }

    @Override
    public final void showConnectionError() {
        openRequest(getStringSafe(R.string.error), getStringSafe(R.string.na_connection_error), 1, null);
    }

    @Override
    public final MessageDialogFragment showProgressDialog() {
        // Opens a dialog with neither title nor message and returns it so the caller can later
        // hand it to hideProgressDialog.
        return openRequest(null, null, 0, null);
    }

    @Override
    public final void onAccessDenied() {
        ((SettingsPresenter) callbacks).onAccessDenied();
    }

    @Override
    public final void onLinkSucceeded() {
        ((SettingsPresenter) callbacks).onLinkSucceeded();
    }

    @Override
    public final void hideProgressDialog(MessageDialogFragment dialog) {
        // A null dialog is ignored.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public final void showHttpError(int code) {
        ((SettingsPresenter) callbacks).showHttpError(code);
    }

    @Override
    public final int getColumnCount() {
        return DEFAULT_FLAG;
    }

    @Override
    public final void onViewReady(View mainView) {
        ((EditText) mainView.findViewById(R.id.melroTro)).setText(((CloudIdSearchPresenter) presenter).getDevice().name);
        mainView.findViewById(R.id.searchButtonHolder).setOnClickListener(this.searchClickListener);
        ((TextView) mainView.findViewById(R.id.notFoundTopText)).setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.error));
        // 500 and 404 keep the generic error heading and only swap the message. 400 and any other
        // code, including the default 0, also replace the heading and format the device name into
        // the not-found message, so those last two branches produce the same text.
        if (this.errorCode == 500) {
            ((TextView) mainView.findViewById(R.id.notFoundText)).setText(getStringSafe(R.string.na_our_servers_are_not_responding));
        } else if (this.errorCode == 404) {
            ((TextView) mainView.findViewById(R.id.notFoundText)).setText(getStringSafe(R.string.na_please_check_you_have_typed_cloud_id_correctly));
        } else if (this.errorCode == 400) {
            ((TextView) mainView.findViewById(R.id.notFoundTopText)).setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.cloud_adapter_not_found));
            ((TextView) mainView.findViewById(R.id.notFoundText)).setText(String.format(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_could_not_found_cloud_id), ((CloudIdSearchPresenter) presenter).getDevice().name));
        } else {
            ((TextView) mainView.findViewById(R.id.notFoundTopText)).setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.cloud_adapter_not_found));
            ((TextView) mainView.findViewById(R.id.notFoundText)).setText(String.format(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_could_not_found_cloud_id), ((CloudIdSearchPresenter) presenter).getDevice().name));
        }
    }


    @Override
    public final Presenter createPresenter() {
        return new CloudIdSearchPresenter(this, ((SettingsPresenter) callbacks).getPresenterHost());
    }


    @Override
    public final ViewBase createView() {
        return new CloudIdNotFoundViewFactory();
    }

    @Override
    public final void showEmptyCloudIdError() {
        openRequest(null, getStringSafe(R.string.please_enter_cloud_id), 1, null);
    }
}
