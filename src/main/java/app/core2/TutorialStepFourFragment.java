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

/**
 * Fourth tutorial page: it inflates the layout and sets the medium font on its heading.
 */
public class TutorialStepFourFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_step_4, container, false);
        Typeface typeface = PelvilorUtils.getTypefaceByIndex(2);
        TextView textView = viewGroup.findViewById(R.id.tutorialStep4TextView1);
        textView.setTypeface(typeface);
        return viewGroup;
    }
}
