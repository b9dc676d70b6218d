/*
 * Two-button dialog on the enter-camera-tag layout, with its title and content taken from the
 * arguments. Its codes run opposite to the other two-button dialogs here: the left button reports
 * 0 and the right reports 1. Both buttons mark resultSent on the fragment and dismiss it.
 */
package app.dialog;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.R;

public final class EnterCameraTagDialog extends BaseDialog {
    public EnterCameraTagDialog(InfoDialogFragment dialog) {
        super(R.layout.layout_dialog_box_enter_camera_tag, dialog);
    }


    @Override
    public final void populate() {
        rootView = inflater.inflate(layoutRes, container);
        titleView = rootView.findViewById(R.id.title);
        titleView.setTypeface(titleTypeface);
        titleView.setText(getArguments().getString("title"));

        contentView = rootView.findViewById(R.id.content);
        contentView.setTypeface(contentTypeface);
        contentView.setText(getArguments().getString("content"));

        LinearLayout left = rootView.findViewById(R.id.left);
        LinearLayout right = rootView.findViewById(R.id.right);

        PelvilorUtils.applyThemeTint(left, 0);
        PelvilorUtils.applyThemeTint(right, 0);

        // The ok and cancel labels are only styled here; their text comes from the layout.
        TextView ok = rootView.findViewById(R.id.ok);
        ok.setTypeface(contentTypeface);
        TextView cancel = rootView.findViewById(R.id.cancel);
        cancel.setTypeface(contentTypeface);
        cancel.setTextColor(Color.WHITE);


        // Left is 0 here, while CameraPermissionDialog, DeleteEventDialog, RestartDialog and
        // YesNoDialog give 0 to the right button. A listener shared between them must therefore
        // know which dialog sent the code.
        left.setOnClickListener(v -> {
            if(listener != null){
                listener.onClosed(0);
            }
            dialog.resultSent = true;
            dialog.dismiss();
        });

        right.setOnClickListener(v -> {
            if(listener != null){
                listener.onClosed(1);
            }
            dialog.resultSent = true;
            dialog.dismiss();
        });
    }

}
