/*
 * Install-flow fragment listing compatible recorder brands. onCreateView inflates
 * fragment_ca_compatible_recorders, styles its texts, passes the continue button to applyThemeTint
 * and fills a ListView from the "recorders" array of the host CAInstallationActivity's
 * compatibleDevices JSON. A continue tap goes through ClickDispatcher type 0, which calls
 * listener.onCompatibleRecordersContinue().
 */
package app.evvinor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import org.json.JSONArray;

import app.cameralist.CameraListAdapter;
import app.pelvilor.util.PelvilorUtils;
import app.core.MiscHelpers;
import app.ui.handlers.BasePresenterFragment;
import app.util.TextHelpers;

public class CompatibleRecordersFragment extends BasePresenterFragment {
    /**
     * Type 0 makes ClickDispatcher cast target back to this class and call its listener, so
     * listener must have been set by onAttach before a tap.
     */
    public final ClickDispatcher continueClickListener = new ClickDispatcher(0, this);
    public CompatibleRecordersListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // Hosts that do not implement CompatibleRecordersListener are refused with a
        // RuntimeException at attach time.
        if (!(context instanceof CompatibleRecordersListener)) {
            throw new RuntimeException(TextHelpers.describe(context, new StringBuilder(), " must implement OnCompatibleRecorderListener"));
        }

        this.listener = (CompatibleRecordersListener) context;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {


        View rootView = inflater.inflate(R.layout.fragment_ca_compatible_recorders, container, false);

        TextView topHeadlineMain = rootView.findViewById(R.id.continueText);
        TextView topHeadlineText = (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) topHeadlineMain, rootView, R.id.caFragmentText);
        PelvilorUtils.applyThemeTint((ViewGroup) MiscHelpers.applyTypefaceAndFind(1, topHeadlineText, rootView, R.id.continueButton), 0);
        rootView.findViewById(R.id.continueButton).setOnClickListener(this.continueClickListener);

        ListView listView = (ListView) rootView.findViewById(R.id.compatibleBrandsList);
        ArrayList<String> brandNames = new ArrayList<String>();

        // A missing or non-array "recorders" value makes optJSONArray return null and leaves the
        // list empty.
        JSONArray recorders = ((CAInstallationActivity)this.getActivity()).compatibleDevices.optJSONArray("recorders");
        if (recorders != null) {
            for(int i = 0; i < recorders.length(); i++) {
                String cameraBrand = recorders.optString(i);
                brandNames.add(cameraBrand);
            }
        }

        CameraListAdapter dataAdapter = new CameraListAdapter(this.requireContext(), brandNames);
        listView.setAdapter(dataAdapter);

        return rootView;
    }

    public interface CompatibleRecordersListener {
        void onCompatibleRecordersContinue();
    }
}
