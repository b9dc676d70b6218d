/*
 * Builds a two-button dialog from the camera-permission layout. It fills the title and content
 * from the fragment's "title" and "content" arguments and hands the tick view to the fragment.
 * Either button reports its code to the listener, marks resultSent and dismisses.
 */
package app.dialog;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.R;

public final class CameraPermissionDialog extends BaseDialog {
    public CameraPermissionDialog(InfoDialogFragment dialog) {
        super(R.layout.layout_dialog_box_camera_permission, dialog);
    }


    @Override
    public final void populate() {
        rootView = inflater.inflate(layoutRes, container);
        titleView = rootView.findViewById(R.id.title);
        titleView.setTypeface(titleTypeface);
        // getArguments() must not be null here. A missing key gives getString null, which leaves
        // the text empty.
        titleView.setText(getArguments().getString("title"));

        contentView = rootView.findViewById(R.id.content);
        contentView.setTypeface(contentTypeface);
        contentView.setText(getArguments().getString("content"));

        LinearLayout left = rootView.findViewById(R.id.left);
        LinearLayout right = rootView.findViewById(R.id.right);

        PelvilorUtils.applyThemeTint(left, 0);
        PelvilorUtils.applyThemeTint(right, 0);

        // This button's label is the view with id settings, where the other two-button dialogs use
        // ok.
        TextView ok = rootView.findViewById(R.id.settings);
        TextView cancel = rootView.findViewById(R.id.cancel);
        // The tick view is stored on the fragment, not here; this class never reads it again.
        dialog.doNotShowAgain = rootView.findViewById(R.id.tick);
        cancel.setTextColor(Color.WHITE);

        cancel.setTypeface(contentTypeface);
        ok.setTypeface(contentTypeface);

        // Right reports 0 and left reports 1. The listener is optional, but resultSent and dismiss
        // happen either way.
        right.setOnClickListener(v -> {
            if(listener != null){
                listener.onClosed(0);
            }
            dialog.resultSent = true;
            dialog.dismiss();
        });

        left.setOnClickListener(v -> {
            if(listener != null){
                listener.onClosed(1);
            }
            dialog.resultSent = true;
            dialog.dismiss();
        });
    }
}
