package app.dialog;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;
import com.pelvilor.manythingviewer.R;

/**
 * Type 4, a plain message (e.g. device offline) closed with result 0.
 */
public class DialogViewFour extends BaseDialog {
    public DialogViewFour(InfoDialogFragment dialog) {
        super(R.layout.layout_dialog_box_ok, dialog);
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
        LinearLayout leftEdge = rootView.findViewById(R.id.left);
        PelvilorUtils.applyThemeTint(leftEdge, Color.TRANSPARENT);
        ((TextView) rootView.findViewById(R.id.dontShowAgain)).setTypeface(contentTypeface);
        RelativeLayout holder = rootView.findViewById(R.id.holder);
        // A tap anywhere in the holder closes the dialog with result 0.
        holder.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClosed(0);
            }
            dialog.resultSent = true;
            dialog.dismiss();
        });
    }
}
