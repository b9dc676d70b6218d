package app.mediaplayer.ui;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.pelvilor.util.PelvilorUtils;

public class InstallerStepFragment extends Fragment {

    /**
     * No-op by default; pages with a video override it to stop playback.
     */
    public void pauseVideo() {}

    /**
     * Headings use typeface index 2 and body text index 0.
     */
    public static void applyHeadingTypeface(TextView tv) {
        tv.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
    }
    public static void applyBodyTypeface(TextView tv) {
        tv.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
    }

}
