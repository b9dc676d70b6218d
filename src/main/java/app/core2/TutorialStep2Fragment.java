/*
 * Second tutorial page: inflates its layout and applies typeface index 2 to the first text view
 * and index 1 to the fourth; other views keep the layout's fonts.
 */
package app.core2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvilor.manythingviewer.R;

import app.pelvilor.util.PelvilorUtils;

public class TutorialStep2Fragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_step_2, container, false);
        Typeface medium = PelvilorUtils.getTypefaceByIndex(2);
        Typeface light = PelvilorUtils.getTypefaceByIndex(1);
        TextView tutorialStep2TextView1TextView = viewGroup.findViewById(R.id.tutorialStep2TextView1);
        tutorialStep2TextView1TextView.setTypeface(medium);
        // Holds the layout's fourth text view, tutorialStep2TextView4, not the first.
        TextView tutorialStep2TextView1TextView2 = viewGroup.findViewById(R.id.tutorialStep2TextView4);
        tutorialStep2TextView1TextView2.setTypeface(light);
        return viewGroup;
    }
}
