package app.mediaplayer.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;
import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;

public class TutorialPage5Fragment extends InstallerStepFragment {

    /**
     * Opens ActivitySelectFunction, then stores tutorialScreenViewed as true.
     */
    private class ContinueClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View clicked) {
            // Throws NullPointerException if tutorialHelper is unset; it is assigned in onCreate.
            tutorialHelper.getClass();

            Intent selectFunction = new Intent(getActivity(), ActivitySelectFunction.class);

            startActivity(selectFunction);

            // startActivity returns at once, so this flag is still stored after the new screen is
            // requested.
            AccountManager.instance.prefsEditor.putBoolean("tutorialScreenViewed", true);
        }
    }

    public final ContinueClickListener continueListener = new ContinueClickListener();

    {
        // e-mail span is built but never attached to any text
        new ClickableSpan() {
            @Override
            public final void onClick(View widget) {

                tutorialHelper.getClass();

                // ACTION_SENDTO with a mailto URI limits the handlers to e-mail apps.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("plain/text");
                emailIntent.setData(Uri.parse("mailto:partnersupport@mail.example"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"partnersupport@mail.example"});

                // The chooser has an empty title.
                Intent mailer = Intent.createChooser(emailIntent, "");

                startActivity(mailer);
            }
        };
    }

    public Object tutorialHelper;

    @Override
    public final void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);

        // Created in onCreate, before any view or click listener exists.
        tutorialHelper = new Object();
    }

    @Override
    public final View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstance) {
        View rootView = inf.inflate(R.layout.fragment_installer_tutorial_fragment5, container, false);
        TextView topText = rootView.findViewById(R.id.installerTutTopTextPage5);
        applyHeadingTypeface(topText);

        TextView mainText1 = rootView.findViewById(R.id.installerTutText1Page5);
        applyBodyTypeface(mainText1);

        TextView mainText2 = rootView.findViewById(R.id.installerTutText2Page5);
        applyBodyTypeface(mainText2);

        LinearLayout continueButton = rootView.findViewById(R.id.continueButton);
        continueButton.setOnClickListener(continueListener);

        return rootView;
    }

}
