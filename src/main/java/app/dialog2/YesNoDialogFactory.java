/*
 * Builds the type-8 yes/no dialog. It inflates the shared yes/no layout, relabels its ok and
 * cancel buttons to yes and no with white text and the regular typeface, and makes the dialog
 * non-cancelable.
 */
package app.dialog2;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public final class YesNoDialogFactory extends DialogViewFactory {

    public YesNoDialogFactory(MessageDialogFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    @Override
    public View createView() {
        MessageDialogFragment fragment = this.fragment;
        // onCreateView overwrites the content typeface set below and sets black text and the
        // message once this factory returns. The ok view carrying the yes label is what
        // onCreateView treats as the right button when no right id exists.
        View view = fragment
                .getLayoutInflater().inflate(R.layout.layout_dialog_box_yes_no, this.container, false);
        ((TextView) view.findViewById(com.google.android.material.R.id.content)).setTypeface(mediumTypeface);
        ((TextView) view.findViewById(R.id.ok)).setText(R.string.yes);
        ((TextView) view.findViewById(R.id.ok)).setTextColor(Color.WHITE);
        ((TextView) view.findViewById(R.id.ok)).setTypeface(regularTypeface);
        ((TextView) view.findViewById(R.id.cancel)).setText(R.string.no);
        ((TextView) view.findViewById(R.id.cancel)).setTextColor(Color.WHITE);
        ((TextView) view.findViewById(R.id.cancel)).setTypeface(regularTypeface);
        // Passes false to setCancelable, like the OK/Cancel dialog.
        fragment.setCancelable(false);
        return view;
    }
}
