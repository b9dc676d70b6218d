/*
 * Builds the type-3 single-button dialog from the OK layout, styling only the don't-show-again
 * label and making the dialog non-cancelable.
 */
package app.dialog2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public final class OkDialogFactory extends DialogViewFactory {

    public OkDialogFactory(MessageDialogFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    @Override
    public View createView() {
        MessageDialogFragment fragment = this.fragment;
        // The layout must contain dontShowAgain as a TextView, otherwise the cast or the
        // setTypeface call below fails.
        View view = fragment
                .getLayoutInflater().inflate(R.layout.layout_dialog_box_ok, this.container, false);
        ((TextView) view.findViewById(R.id.dontShowAgain)).setTypeface(regularTypeface);
        // Passes false to setCancelable, as all types but error do.
        fragment.setCancelable(false);
        return view;
    }
}
