/*
 * Shows a restart prompt that cannot be cancelled by the back key or an outside touch. The right
 * button reports 0 and the left reports 1. If neither is pressed, a task posted on the root view
 * dismisses the fragment after 30 seconds without calling the listener.
 */
package app.dialog;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.R;

public final class RestartDialog extends BaseDialog {
    public RestartDialog(InfoDialogFragment dialog) {
        super(R.layout.layout_dialog_box_restart, dialog);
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

        TextView ok = rootView.findViewById(R.id.ok);
        TextView cancel = rootView.findViewById(R.id.cancel);
        cancel.setTextColor(Color.WHITE);

        cancel.setTypeface(contentTypeface);
        ok.setTypeface(contentTypeface);

        // With setCancelable(false), the two buttons and the timeout below are the only ways this
        // code closes the dialog.
        setCancelable(false);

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

        // 30000 ms is 30 seconds. The isVisible check skips the dismiss if the dialog is no longer
        // showing, and dismissAllowingStateLoss lets it run even after the host has saved its
        // state. resultSent is set here although the listener is never told.
        rootView.postDelayed(() -> {
            if (dialog.isVisible()) {
                dialog.resultSent = true;
                dialog.dismissAllowingStateLoss();
            }
        }, 30000);
    }
}
