package app.evvinor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.List;

import app.core2.AnalyticsLogger;
import app.core.MiscHelpers;
import app.camera3.CameraDevice;
import app.analytics.Analytics2;
import app.ui.handlers.BaseActivity;
import app.adapter.AdapterInstaller;
import app.ui.shadow.ShadowCallback;
import tasks.UiTask;
import app.ui.handlers.BasePresenterFragment;
import app.ui.handlers.ClickDispatcher;
import app.ui.handlers.MultiActionClickListener;
import app.pelvilor.util.PelvilorUtils;

/**
 * Runs the adapter install and shows its progress; it gets updates through
 * AdapterInstaller.ProgressListener.
 */
public class InstallationProgressFragment extends BasePresenterFragment implements AdapterInstaller.ProgressListener {

    // instance of cloud adapter
    public CameraDevice adapter;
    /**
     * adapter and adapters must be set before onCreate, which hands them to the installer.
     */
    public List<CameraDevice> adapters;

    public final MultiActionClickListener stopClickListener = new MultiActionClickListener(6, this);

    // ui elements
    public ProgressBar progressBarSmall;
    public ProgressBar progressBar;
    public TextView progressText;
    public RelativeLayout continueButtonHolder;
    public TextView statusText;
    public final ClickDispatcher retryClickListener = new ClickDispatcher(6, this);

    /**
     * Update progress indicator in UI
     */
    @Override
    public void setProgress(int percentProgress) {
        // don't update if ui not ready
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new UiTask(this, percentProgress, 1));
    }

    /**
     * Set on-screen status message
     */
    @Override
    public void setMessage(String statusMessage) {

        // A null message is ignored rather than shown.
        if (statusMessage == null) {
            return;
        }
        // don't update if ui not ready
        if (getActivity() == null) {
            return;
        }
        // the 'cameras ready to view' message is not displayed
        if (statusMessage.contentEquals(getStringSafe(R.string.cameras_ready_to_view)) ) {
            return;
        }
        // update ui status text
        getActivity().runOnUiThread(new ShadowCallback(5, this, statusMessage));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics2 analytics = new Analytics2(((BaseActivity) getActivity()).getAnalytics());
        // install adapter
        AdapterInstaller installer = new AdapterInstaller(analytics, adapter, adapters);
        // The starting progress of 0 is set before a listener is attached, so this first update is
        // not sent to this fragment.
        installer.setProgress(0, PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.starting));
        analytics.logEvent("start_install");
        installer.verifyAttempts = 0;
        installer.registerAdapter();
        // The listener is attached after installAdapter is called, so progress reported during
        // that call is not seen here.
        installer.listener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View aView = inflater.inflate(R.layout.fragment_cainstallation, container, false);

        // text for 'detailed info'
        TextView hintTextView = (TextView) aView.findViewById(R.id.hintText);
        TextView progressTextView = (TextView) MiscHelpers.applyTypefaceAndFind(2, hintTextView, aView, R.id.progressText);

        // text for continue button
        TextView continueTextView = (TextView) MiscHelpers.applyTypefaceAndFind(1, progressTextView, aView, R.id.continueButtonText);
        // hide the 'continue' button by default
        continueButtonHolder = (RelativeLayout) MiscHelpers.applyTypefaceAndFind(1, continueTextView, aView, R.id.continueButtonHolder);
        // INVISIBLE keeps the continue button's layout space while it is hidden, so the screen
        // does not shift when it appears.
        continueButtonHolder.setVisibility(View.INVISIBLE);
        // apply theme to the 'continue' button
        PelvilorUtils.applyThemeTint(continueButtonHolder, 0);

        // small progress bar
        progressBarSmall = (ProgressBar) aView.findViewById(R.id.progressBarSmall);
        // larger progress bar
        progressBar = (ProgressBar) aView.findViewById(R.id.progressBar);

        progressText = (TextView) aView.findViewById(R.id.progressText);
        // The chain styles progressText with typeface 1; then the status text is set to typeface 1
        // as well.
        statusText = (TextView) MiscHelpers.applyTypefaceAndFind(1, progressText, aView, R.id.status);
        statusText.setTypeface(PelvilorUtils.getTypefaceByIndex(1));

        // log that screen is active
        AnalyticsLogger.logPageView("add_ca_step4_v");

        return aView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public int getColumnCount() {
        return 0;
    }


}
