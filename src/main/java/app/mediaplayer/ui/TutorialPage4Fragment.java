package app.mediaplayer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

/**
 * Text-only page; with no video, pauseVideo stays the inherited no-op.
 */
public class TutorialPage4Fragment extends InstallerStepFragment {

    @Override
    public final void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
    }

    @Override
    public final View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstance) {
        // Both ids must exist in this layout, or setTypeface gets a null view.
        View rootView = inf.inflate(R.layout.fragment_installer_tutorial_fragment4, container, false);
        TextView topText = rootView.findViewById(R.id.installerTutTopTextPage4);
        applyHeadingTypeface(topText);

        applyBodyTypeface(rootView.findViewById(R.id.installerTutText1page4));

        return rootView;
    }

}
