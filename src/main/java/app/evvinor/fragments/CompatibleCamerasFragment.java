/*
 * Install-flow fragment listing compatible camera brands. onCreateView inflates
 * fragment_ca_compatible_cameras, styles its texts through chained applyTypefaceAndFind calls,
 * underlines and wires the learn-more text, wires the continue button to continueClickListener,
 * and fills a ListView from the "cameras" array of the host's compatibleDevices JSON. The host
 * must therefore be a CAInstallationActivity as well as satisfy the listener checks in onAttach.
 */
package app.evvinor.fragments;

import android.content.Context;
import android.graphics.Paint;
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

public class CompatibleCamerasFragment extends BasePresenterFragment {
    public static final int defaultMode = 0;
    /**
     * Both click listeners are created once with the fragment and reused for every view it
     * inflates.
     */
    public final ClickHandler continueClickListener = new ClickHandler(1, this);
    public final NoOpClickListener learnMoreClickListener = new NoOpClickListener();
    public CompatibleCamerasListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // Attaching needs the host to implement
        // CompatibleRecordersFragment.CompatibleRecordersListener, else RuntimeException, and
        // CompatibleCamerasListener, else ClassCastException from the cast below.
        if (!(context instanceof CompatibleRecordersFragment.CompatibleRecordersListener)) {
            throw new RuntimeException(TextHelpers.describe(context, new StringBuilder(), " must implement OnCompatibleRecorderListener"));
        }

        this.listener = (CompatibleCamerasListener) context;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_ca_compatible_cameras, container, false);

        TextView topHeadline1 = rootView.findViewById(R.id.continueText);
        TextView topHeadline2 = (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) topHeadline1, rootView, R.id.caFragmentText);
        TextView topHeadline3 = (TextView) MiscHelpers.applyTypefaceAndFind(1, topHeadline2, rootView, R.id.infoText);
        TextView topHeadline4 = (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) topHeadline3, rootView, R.id.learnMoreText);
        TextView topHeadline5 = (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) topHeadline4, rootView, R.id.learnMoreText);
        // OR-ing in UNDERLINE_TEXT_FLAG adds the underline while keeping the view's other paint
        // flags.
        topHeadline5.setPaintFlags(((TextView) rootView.findViewById(R.id.learnMoreText)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TextView learnMoreHeadline = rootView.findViewById(R.id.learnMoreText);
        learnMoreHeadline.setOnClickListener(this.learnMoreClickListener);
        PelvilorUtils.applyThemeTint((ViewGroup) rootView.findViewById(R.id.continueButton), 0);

        View continueButton = rootView.findViewById(R.id.continueButton);
        continueButton.setOnClickListener(this.continueClickListener);

        ListView listView = (ListView) rootView.findViewById(R.id.compatibleBrandsList);
        ArrayList<String> brandNames = new ArrayList<String>();

        // optJSONArray gives null when "cameras" is missing or not an array, and the list is then
        // left empty rather than failing.
        JSONArray cameras = ((CAInstallationActivity)this.getActivity()).compatibleDevices.optJSONArray("cameras");
        if (cameras != null) {
            for(int i = 0; i < cameras.length(); i++) {
                // optString turns non-string entries into their text form, so a numeric entry
                // still shows as a row.
                String cameraBrand = cameras.optString(i);
                brandNames.add(cameraBrand);
            }
        }

        // requireContext throws IllegalStateException if the fragment is no longer attached.
        CameraListAdapter dataAdapter = new CameraListAdapter(this.requireContext(), brandNames);
        listView.setAdapter(dataAdapter);

        return rootView;
    }

    public interface CompatibleCamerasListener {
        void onCompatibleCamerasContinue();
    }
}
