package app.schedule.dialog;

import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.pelvilor.util.PelvilorUtils;

import app.evvinor.fragments.ClickDispatcher;

import app.ui.handlers.MultiActionClickListener;

/**
 * Confirmation dialog with a fixed title, an optional message and OK/Cancel buttons.
 */
public final class YesNoDialog extends DialogFragment {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Use the standard layout for a yes/no dialog box on the screen.
        View view = inflater.inflate(R.layout.layout_dialog_box_yes_no, container, false);

        // Remove the title on the dialog box.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Create the typefaces used by the title and the rest of the dialog.
        Typeface titleTypeface = PelvilorUtils.getTypefaceByIndex(1);
        Typeface bodyTypeface = PelvilorUtils.getTypefaceByIndex(0);

        // Find the views.
        TextView titleText = (TextView) view.findViewById(androidx.core.R.id.title);
        titleText.setTypeface(titleTypeface);
        TextView message = (TextView) view.findViewById(com.google.android.material.R.id.content);
        // The left and right holders act as the OK and Cancel buttons respectively.
        LinearLayout leftButton = (LinearLayout) view.findViewById(R.id.left);
        LinearLayout rightButton = (LinearLayout) view.findViewById(R.id.right);

        // Initialise the title.
        titleText.setText(getString(R.string.apply_to_all_question));

        // Show the message from the arguments only if it is present and not empty.
        message.setVisibility(View.GONE);
        // Hidden by default, so a null or empty "message" argument leaves no blank gap in the
        // layout.
        String messageString = getArguments().getString("message");
        if (messageString != null && !messageString.isEmpty()) {
            message.setVisibility(View.VISIBLE);
            message.setText(messageString);
        }

        // Set the button click listeners.
        leftButton.setOnClickListener(okClickListener);
        rightButton.setOnClickListener(cancelClickListener);

        // Set the typefaces and texts of the button labels.
        TextView okBtn = (TextView) view.findViewById(R.id.ok);
        TextView cancelBtn = (TextView) view.findViewById(R.id.cancel);
        cancelBtn.setTypeface(bodyTypeface);
        okBtn.setTypeface(bodyTypeface);
        okBtn.setText(R.string.ok);
        cancelBtn.setText(R.string.cancel);

        return view;
    }

    // Listener for the OK button.
    public final ClickDispatcher okClickListener = new ClickDispatcher(10, this);

    // Listener for the Cancel button.
    public final MultiActionClickListener cancelClickListener = new MultiActionClickListener(13, this);

    /**
     * Callback for a confirmed choice; nothing in this class calls it.
     */
    public interface OnConfirmListener {
        void confirm();
    }
}
