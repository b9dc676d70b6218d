package app.mediaplayer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvilor.manythingviewer.R;

public class TutorialPage1Fragment extends InstallerStepFragment {

    @Override
    public final View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inf.inflate(R.layout.fragment_installer_tutorial_fragment1, container, false);
        // All five views must exist in this layout; a missing id returns null and setTypeface
        // would throw.
        applyHeadingTypeface(rootView.findViewById(R.id.installerTutTopText));
        applyHeadingTypeface(rootView.findViewById(R.id.installerTutListTopText));

        applyBodyTypeface(rootView.findViewById(R.id.installerTutListText1));
        applyBodyTypeface(rootView.findViewById(R.id.installerTutListText2));
        applyBodyTypeface(rootView.findViewById(R.id.installerTutListText3));

        return rootView;
    }

}
