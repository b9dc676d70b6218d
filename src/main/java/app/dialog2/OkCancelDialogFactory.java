/*
 * Builds the type-7 OK/Cancel dialog by reusing the yes/no layout and relabeling its ok and cancel
 * buttons. Both buttons get white text and the regular typeface, and the dialog is made
 * non-cancelable.
 */
package app.dialog2;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public final class OkCancelDialogFactory extends DialogViewFactory {

    public OkCancelDialogFactory(MessageDialogFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    @Override
    public View createView() {
        MessageDialogFragment fragment = this.fragment;
        // The medium content typeface set below is replaced when onCreateView styles the content
        // and sets its message after this returns. The ok and cancel ids are also the views
        // onCreateView falls back to for click handlers when the layout has no left or right view.
        View view = fragment
                .getLayoutInflater().inflate(R.layout.layout_dialog_box_yes_no, this.container, false);
        ((TextView) view.findViewById(com.google.android.material.R.id.content)).setTypeface(mediumTypeface);
        ((TextView) view.findViewById(R.id.ok)).setText(R.string.ok);
        ((TextView) view.findViewById(R.id.ok)).setTextColor(Color.WHITE);
        ((TextView) view.findViewById(R.id.ok)).setTypeface(regularTypeface);
        ((TextView) view.findViewById(R.id.cancel)).setText(R.string.cancel);
        ((TextView) view.findViewById(R.id.cancel)).setTextColor(Color.WHITE);
        ((TextView) view.findViewById(R.id.cancel)).setTypeface(regularTypeface);
        // Passes false to setCancelable, like the yes/no dialog.
        fragment.setCancelable(false);
        return view;
    }
}
