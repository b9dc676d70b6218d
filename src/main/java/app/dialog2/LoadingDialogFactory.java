package app.dialog2;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

/**
 * Loading dialog never calls setCancelable and shows a fixed red title; the fragment also disables dimming
 * for this type.
 */
public final class LoadingDialogFactory extends DialogViewFactory {

    public LoadingDialogFactory(MessageDialogFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    @Override
    public View createView() {
        View view = this.fragment
                .getLayoutInflater()
                .inflate(R.layout.layout_dialog_box_loading, this.container, false);
        ((TextView) view.findViewById(androidx.core.R.id.title)).setText(R.string.loading___);
        ((TextView) view.findViewById(androidx.core.R.id.title)).setTextColor(Color.RED);
        ((TextView) view.findViewById(androidx.core.R.id.title)).setTypeface(titleTypeface);
        return view;
    }
}
