/*
 * Shows a titled message whose two buttons are relabeled Continue and Cancel. Back press and
 * outside touches are disabled, so the user must pick one edge. Text comes from the "title" and
 * "content" arguments. The right edge reports 0 and the left edge 1 through the inherited
 * listener, after which resultSent is set and the host fragment dismissed.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;
import com.pelvilor.manythingviewer.R;

public final class IncorrectSubnetDialog extends BaseDialog {
    public IncorrectSubnetDialog(InfoDialogFragment dialog) {
        super(R.layout.layout_dialog_box_incorrect_subnet, dialog);
    }

    @Override
    public final void populate() {
        // Inflates by the same layout constant that the constructor passes to super.
        rootView = inflater.inflate(R.layout.layout_dialog_box_incorrect_subnet, container);
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setTypeface(titleTypeface);
        titleView.setText(getArguments().getString("title"));
        contentView = (TextView) rootView.findViewById(R.id.content);
        contentView.setTypeface(contentTypeface);
        contentView.setText(getArguments().getString("content"));
        LinearLayout leftEdge = rootView.findViewById(R.id.left);
        LinearLayout rightEdge = rootView.findViewById(R.id.right);
        PelvilorUtils.applyThemeTint(leftEdge, Color.TRANSPARENT);
        PelvilorUtils.applyThemeTint(rightEdge, Color.TRANSPARENT);
        TextView ok = rootView.findViewById(R.id.ok);
        TextView cancel = rootView.findViewById(R.id.cancel);
        cancel.setTypeface(contentTypeface);
        ok.setTypeface(contentTypeface);
        // The positive label reads Continue; cancel is set explicitly as well, replacing whatever
        // text the layout holds.
        ok.setText(R.string._continue);
        cancel.setText(R.string.cancel);
        cancel.setTextColor(Color.WHITE);
        setCancelable(false);
        rightEdge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClosed(0);
                }
                // resultSent is raised before dismiss(), so it is true by the time dismissal runs,
                // whether or not a listener was called.
                dialog.resultSent = true;
                dialog.dismiss();
            }
        });
        leftEdge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClosed(1);
                }
                dialog.resultSent = true;
                dialog.dismiss();
            }
        });
    }
}
