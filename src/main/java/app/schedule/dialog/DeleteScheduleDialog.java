/*
 * Shows a confirmation box for deleting a schedule. onCreateView inflates its layout, gives the
 * title typeface index 2 and the message and both button labels index 0, and sends taps on the
 * Delete and Cancel holders to two listener objects. Those listeners are field initializers, so
 * they already exist, built with this fragment, when onCreateView attaches them. The dialog's
 * window title is turned off so only the layout's own title view shows.
 */
package app.schedule.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.pelvilor.util.PelvilorUtils;

import app.ui.handlers.ClickDispatcher;

import app.evvinor.fragments.ClickHandler;

public final class DeleteScheduleDialog extends DialogFragment {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the delete schedule layout.
        View view = inflater.inflate(
                R.layout.layout_dialog_box_delete_schedule, container, false);

        // Find the text views.
        TextView titleText = (TextView) view.findViewById(androidx.core.R.id.title);
        // The title and message views are looked up by library resource ids, so the layout must
        // contain views with those ids; otherwise findViewById returns null and the setTypeface
        // calls below throw.
        TextView message = (TextView) view.findViewById(com.google.android.material.R.id.content);
        TextView deleteText = (TextView) view.findViewById(R.id.deleteButton);
        TextView cancelText = (TextView) view.findViewById(R.id.cancelButton);

        // Find the button holders.
        LinearLayout deleteHolder = (LinearLayout) view.findViewById(R.id.deleteButtonHolder);
        LinearLayout cancelHolder = (LinearLayout) view.findViewById(R.id.cancelButtonHolder);

        // Set the text view typefaces.
        titleText.setTypeface(PelvilorUtils.getTypefaceByIndex(2));

        message.setTypeface(PelvilorUtils.getTypefaceByIndex(0));

        deleteText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        cancelText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));

        // Set the button click listeners.
        deleteHolder.setOnClickListener(deleteClickListener);

        // Listeners go on the LinearLayout holders rather than the TextView labels, so a tap
        // anywhere on a holder counts.
        cancelHolder.setOnClickListener(cancelClickListener);

        // Remove the title on the dialog box.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    // Listener for the Delete button.
    public final ClickDispatcher deleteClickListener = new ClickDispatcher(11, this);

    // Listener for the Cancel button.
    public final ClickHandler cancelClickListener = new ClickHandler(8, this);
}
