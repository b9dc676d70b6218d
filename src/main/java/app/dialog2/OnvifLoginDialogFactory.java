/*
 * Builds the type-5 ONVIF login dialog. It styles the ok and cancel buttons, focuses the password
 * field with the cursor at its end, asks for the soft keyboard and makes the dialog
 * non-cancelable.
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

public final class OnvifLoginDialogFactory extends DialogViewFactory {

    public OnvifLoginDialogFactory(MessageDialogFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    @Override
    public View createView() {
        MessageDialogFragment fragment = this.fragment;
        View view = fragment.getLayoutInflater().inflate(R.layout.layout_dialog_box_onvif_login, container, false);
        ((TextView) view.findViewById(R.id.ok)).setTypeface(regularTypeface);
        ((TextView) view.findViewById(R.id.ok)).setTextColor(Color.WHITE);
        ((TextView) view.findViewById(R.id.cancel)).setTypeface(regularTypeface);
        ((TextView) view.findViewById(R.id.cancel)).setTextColor(Color.WHITE);

        TextInputEditText passwordEditText = view.findViewById(R.id.passwordEditText);
        // This runs inside createView, before onCreateView prefills the stored password, so the
        // cursor goes to the end of the layout's initial text and not of a password filled in
        // later.
        passwordEditText.requestFocus();

        if(passwordEditText.getText() != null){
            passwordEditText.setSelection(passwordEditText.getText().length());
        }

        // A null window just skips the keyboard request.
        Window window = fragment.getDialog().getWindow();


        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        fragment.setCancelable(false);
        return view;
    }
}
