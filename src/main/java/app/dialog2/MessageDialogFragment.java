/*
 * Hosts all dialog types in one DialogFragment. The static constructors store type, title and
 * message as arguments, and onCreateView picks the DialogViewFactory for the type. It then fills
 * in title and message, wires button handlers when a result listener is set and prefills
 * credentials when a callback is set. Its styling runs after the factory, so it overrides the
 * factories' title and content colors and typefaces, and onResume removes the dim behind dialogs
 * that cleared dimBackground.
 */
package app.dialog2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelvilor.manythingviewer.R;

import app.callbacks.ResponseHandler;
import app.camera3.CameraDevice;
import app.evvinor.fragments.ClickHandler;
import app.discovery.DiscoveryFragment;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.ButtonClickHandler;

public class MessageDialogFragment extends DialogFragment {

    public interface DialogResultListener {
        void onResult(int resultCode, MessageDialogFragment fragment);
    }

    public interface DialogCallback {
    }

    /**
     * Only the loading type clears this, which makes onResume set the window dim amount to zero.
     */
    public boolean dimBackground = true;
    /**
     * When set, this must be a ResponseHandler whose param1 is a MessageDialogFragment and whose
     * param2 is a CameraDevice, since onCreateView casts all three.
     */
    public DialogCallback listener;
    public View dialogView;
    /**
     * Result listener from newInstanceWithFactory; a non-null value makes onCreateView attach
     * button click handlers. Inside onCreateView a local DialogViewFactory also named factory
     * shadows it, hence this.factory there.
     */
    public DialogResultListener factory;

    /**
     * Arguments go into a Bundle so they can be read again from getArguments() when the view is built.
     */
    public static MessageDialogFragment newInstance(int type, String title, String msg) {
        MessageDialogFragment fragment = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("msg", msg);
        args.putString("title", title);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same as newInstance with the parameters in another order. The listener is kept in a field,
     * not the Bundle, so a fragment rebuilt by the system from its arguments has none.
     */
    public static MessageDialogFragment newInstanceWithFactory(String title, String msg, int type, DialogResultListener factory) {
        MessageDialogFragment fragment = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("msg", msg);
        args.putString("title", title);
        fragment.setArguments(args);
        fragment.factory = factory;
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(1);
        // A type outside 0 to 8 leaves factory null and makes factory.createView() throw
        // NullPointerException.
        int type = getArguments().getInt("type");

        DialogViewFactory factory;

        if (type == 0) {
            factory = new LoadingDialogFactory(this, container);
            // Replaces the whole Bundle, dropping the caller's title and message. The new Bundle
            // holds no type key, so a later getInt("type") returns 0 and still selects loading.
            Bundle args = new Bundle();
            args.putString("msg", "");
            args.putString("title", PelvilorUtils.getTranslatedString(requireContext(), R.string.loading___));
            setArguments(args);
            this.dimBackground = false;
        } else if (type == 1) {
            factory = new ErrorDialogFactory(this, container);
        } else if (type == 2) {
            factory = new LoginThirdPartyCamDialogFactory(this, container);
        } else if (type == 3) {
            factory = new OkDialogFactory(this, container);
        } else if (type == 4) {
            factory = new BackContinueDialogFactory(this, container);
        } else if (type == 5) {
            factory = new OnvifLoginDialogFactory(this, container);
        } else if (type == 6) {
            factory = new RegisterThirdPartyCamDialogFactory(this, container);
        } else if (type == 7) {
            factory = new OkCancelDialogFactory(this, container);
        } else if (type == 8) {
            factory = new YesNoDialogFactory(this, container);
        } else {
            factory = null;
        }

        View view = factory.createView();

        TextView contentView = view.findViewById(com.google.android.material.R.id.content);
        TextView titleView = view.findViewById(androidx.core.R.id.title);
        if (contentView != null) {
            contentView.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
            contentView.setTextColor(Color.BLACK);
            contentView.setText(getArguments().getString("msg"));
        }

        if (titleView != null) {
            titleView.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
            titleView.setTextColor(Color.BLACK);
            String title = getArguments().getString("title");
            // A null or empty title hides the view with GONE, discarding any text the factory set.
            if (title == null || title.isEmpty()) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
        }

        if (this.factory != null) {
            View leftButton = view.findViewById(R.id.left);
            View rightButton = view.findViewById(R.id.right);
            // Layouts without left/right ids fall back to cancel/ok. The right button gets
            // ClickHandler and the left one ButtonClickHandler, both given this fragment.
            if (leftButton == null) {
                leftButton = view.findViewById(R.id.cancel);
            }
            if (rightButton == null) {
                rightButton = view.findViewById(R.id.ok);
            }
            if (rightButton != null) {
                rightButton.setOnClickListener(new ClickHandler(9, this));
            }
            if (leftButton != null) {
                leftButton.setOnClickListener(new ButtonClickHandler(8, this));
            }
        }

        // Tinting looks up only left and right, not the fallbacks, and casts them to ViewGroup, so
        // those ids must name containers.
        View leftButton = view.findViewById(R.id.left);
        View rightButton = view.findViewById(R.id.right);
        if (leftButton!= null) {
            PelvilorUtils.applyThemeTint((ViewGroup) leftButton, 0);
        }
        if (rightButton!= null) {
            PelvilorUtils.applyThemeTint((ViewGroup) rightButton, 0);
        }

        dialogView = view;

        if (this.listener != null) {
            ResponseHandler handler = (ResponseHandler) listener;
            // Prefills username and password from the camera and puts the cursor after the
            // username. The fields are read through param1's dialogView, which must already be
            // built and hold both EditTexts; for this fragment it was set just above.
            MessageDialogFragment fragment = (MessageDialogFragment) handler.param1;
            CameraDevice camera = (CameraDevice) handler.param2;
            int flags = DiscoveryFragment.DEFAULT_FLAG;
            {
                EditText userEditText = fragment.dialogView.findViewById(R.id.userEditText);
                EditText passwordEditText = fragment.dialogView.findViewById(R.id.passwordEditText);
                userEditText.setText(camera.username);
                userEditText.setSelection(userEditText.getText().length());
                passwordEditText.setText(camera.password);
            }
        }
        return view;
    }

    @Override
    public final void onResume() {
        Window window = null;
        super.onResume();
        // Only a cleared dimBackground changes the window: dim amount 0 with FLAG_DIM_BEHIND
        // leaves the backdrop undimmed, and the window is centered. Exceptions, such as a missing
        // dialog, are swallowed.
        if (this.dimBackground) {
        } else {
            try {
                window = this.getDialog().getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0f; // (0 -  1)
                lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(lp);
                window.setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.toString();

            }


        }
    }
}
