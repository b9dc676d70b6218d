/*
 * Shows a title and content full screen with no buttons. A tap anywhere on the root view dismisses
 * it, and a posted task dismisses it after 20 seconds if it is still visible. Neither path calls
 * the listener.
 */
package app.dialog;

import app.core2.InfoDialogFragment;

import com.pelvilor.manythingviewer.R;

public final class ToastDialog extends BaseDialog {
    public ToastDialog(InfoDialogFragment dialog) {
        super(R.layout.layout_dialog_box_toast, dialog);

    }


    @Override
    public final void populate() {
        rootView = inflater.inflate(R.layout.layout_dialog_box_toast, container);
        titleView = rootView.findViewById(R.id.title);
        titleView.setTypeface(titleTypeface);
        titleView.setText(getArguments().getString("title"));

        contentView = rootView.findViewById(R.id.content);
        contentView.setTypeface(contentTypeface);
        contentView.setText(getArguments().getString("content"));

        // 20000 ms is 20 seconds. dismissAllowingStateLoss lets this late dismissal run even after
        // the host has saved its state.
        rootView.postDelayed(() -> {
            if (dialog.isVisible()) {
                dialog.resultSent = true;
                dialog.dismissAllowingStateLoss();
            }
        }, 20000);

        rootView.setOnClickListener(v ->{
                dialog.resultSent = true;
                dialog.dismiss();
        });
        // fullScreen is set on the fragment after the views are built; this class never reads it.
        dialog.fullScreen = true;
    }
}
