/*
 * Builds the type-2 login-required dialog from its own layout. It translates the title through the
 * application context rather than the fragment's, and makes the dialog non-cancelable.
 */
package app.dialog2;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.pelvilor.util.PelvilorUtils;

public final class LoginThirdPartyCamDialogFactory extends DialogViewFactory {

    public LoginThirdPartyCamDialogFactory(MessageDialogFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    @Override
    public View createView() {
        MessageDialogFragment fragment = this.fragment;
        // onCreateView later replaces the title text set below with the caller's title, or hides
        // the view when that title is null or empty. It also resets the color to black and changes
        // the typeface, so none of these three settings reach the screen.
        View view = fragment
                .getLayoutInflater().inflate(R.layout.layout_dialog_box_login_third_party_cam, container, false);
        ((TextView) view.findViewById(androidx.core.R.id.title)).setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.login_required));
        ((TextView) view.findViewById(androidx.core.R.id.title)).setTextColor(Color.GRAY);
        ((TextView) view.findViewById(androidx.core.R.id.title)).setTypeface(titleTypeface);
        ((TextView) view.findViewById(com.google.android.material.R.id.content)).setTypeface(mediumTypeface);
        // Title, content and setCancelable(false) mirror the error dialog apart from the title text.
        fragment.setCancelable(false);
        return view;
    }
}
