package camerainstall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.camera3.CameraDevice;
import app.core.MiscHelpers;
import app.core2.AnalyticsLogger;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BasePresenterFragment;

/**
 * Step 3 of the cloud adapter wizard: the cameras are chosen and the adapter is known; the user
 * confirms, and the host goes on to the install progress screen. Without an adapter there is
 * nothing to install on, and the host shows the install error screen instead.
 */
public class CameraInstallFragment extends BasePresenterFragment {

    /**
     * Implemented by the host activity (CAInstallationActivity).
     */
    public interface CameraInstallListener {
        void onInstallStarted();

        void onInstallError();
    }

    // the cloud adapter the selected cameras are installed on; set before the fragment is shown
    public CameraDevice adapter;
    public CameraInstallListener installListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            installListener = (CameraInstallListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement CameraInstallListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_cainstallation, container, false);

        TextView hintTextView = (TextView) fragmentView.findViewById(R.id.hintText);
        hintTextView.setText(getStringSafe(R.string.ready_to_install));
        TextView progressTextView = (TextView) MiscHelpers.applyTypefaceAndFind(2, hintTextView, fragmentView, R.id.progressText);
        fragmentView.findViewById(R.id.progressBarSmall).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.progressBar).setVisibility(View.GONE);

        TextView continueTextView = (TextView) MiscHelpers.applyTypefaceAndFind(1, progressTextView, fragmentView, R.id.continueButtonText);
        continueTextView.setText(getStringSafe(R.string.install));
        RelativeLayout continueButtonHolder = (RelativeLayout) MiscHelpers.applyTypefaceAndFind(1, continueTextView, fragmentView, R.id.continueButtonHolder);
        PelvilorUtils.applyThemeTint(continueButtonHolder, 0);
        continueButtonHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (installListener == null) {
                    return;
                }
                if (adapter == null) {
                    installListener.onInstallError();
                } else {
                    installListener.onInstallStarted();
                }
            }
        });

        AnalyticsLogger.logPageView("add_ca_step3_v");
        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        installListener = null;
    }
}
