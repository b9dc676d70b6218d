/*
 * Builds the view for the back/continue dialog, type 4 in MessageDialogFragment.onCreateView. It
 * inflates its layout unattached, gives the content and both button labels the regular typeface,
 * and makes the fragment non-cancelable.
 */
package app.dialog2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public final class BackContinueDialogFactory extends DialogViewFactory {

    public BackContinueDialogFactory(MessageDialogFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    @Override
    public View createView() {
        MessageDialogFragment fragment = this.fragment;
        View view = fragment
                .getLayoutInflater().inflate(R.layout.layout_dialog_box_back_continue, container, false);

        ((TextView) view.findViewById(com.google.android.material.R.id.content)).setTypeface(regularTypeface);
        ((TextView) view.findViewById(R.id.backText)).setTypeface(regularTypeface);
        ((TextView) view.findViewById(R.id.continueText)).setTypeface(regularTypeface);
        // Runs during onCreateView, so a back press or a touch outside the dialog cannot dismiss
        // it.
        fragment.setCancelable(false);
        return view;
    }
}
