/*
 * Builds the type-1 error dialog by inflating the error layout, styling its title and content, and
 * leaving the dialog cancelable.
 */
package app.dialog2;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public final class ErrorDialogFactory extends DialogViewFactory {

    public ErrorDialogFactory(MessageDialogFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    @Override
    public View createView() {
        MessageDialogFragment fragment = this.fragment;
        // The title text, gray color and title typeface set below are replaced in onCreateView. It
        // sets black text and another typeface, and shows either the caller's title or hides the
        // view with GONE when that title is empty.
        View view = fragment
                .getLayoutInflater().inflate(R.layout.layout_dialog_box_error, container, false);
        ((TextView) view.findViewById(androidx.core.R.id.title)).setText(R.string.error);
        ((TextView) view.findViewById(androidx.core.R.id.title)).setTextColor(Color.GRAY);
        ((TextView) view.findViewById(androidx.core.R.id.title)).setTypeface(titleTypeface);
        ((TextView) view.findViewById(com.google.android.material.R.id.content)).setTypeface(mediumTypeface);
        // The error dialog is the only type that passes true to setCancelable.
        fragment.setCancelable(true);
        return view;
    }
}
