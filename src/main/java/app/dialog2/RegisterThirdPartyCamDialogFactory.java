/*
 * Builds the type-6 register-camera dialog with the same steps as the ONVIF login builder on its
 * own layout: button styling, password focus with the cursor at the end, an always-visible soft
 * keyboard and a non-cancelable dialog.
 */
package app.dialog2;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelvilor.manythingviewer.R;

public final class RegisterThirdPartyCamDialogFactory extends DialogViewFactory {

    public RegisterThirdPartyCamDialogFactory(MessageDialogFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    @Override
    public View createView() {
        MessageDialogFragment fragment = this.fragment;
        View view = fragment.getLayoutInflater().inflate(R.layout.layout_dialog_box_register_third_party_cam, container, false);
        ((TextView) view.findViewById(R.id.ok)).setTypeface(regularTypeface);
        ((TextView) view.findViewById(R.id.ok)).setTextColor(Color.WHITE);
        ((TextView) view.findViewById(R.id.cancel)).setTypeface(regularTypeface);
        ((TextView) view.findViewById(R.id.cancel)).setTextColor(Color.WHITE);

        TextInputEditText passwordEditText = view.findViewById(R.id.passwordEditText);
        // The selection is set now, before onCreateView's optional credential prefill, so it
        // applies to the layout's initial text and not to a password the prefill writes later.
        passwordEditText.requestFocus();

        if (passwordEditText.getText() != null) {
            passwordEditText.setSelection(passwordEditText.getText().length());
        }

        Window window = fragment.getDialog().getWindow();


        if (window != null) {
            // SOFT_INPUT_STATE_ALWAYS_VISIBLE requests the keyboard whenever the window gains
            // focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        fragment.setCancelable(false);
        return view;
    }
}
