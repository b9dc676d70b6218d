/*
 * Non-cancellable two-button question whose labels are set to the yes and no strings on the ok and
 * cancel views. Right reports 0 and left reports 1 to the optional listener, and either button
 * marks resultSent and dismisses.
 */
package app.dialog;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.R;

public final class YesNoDialog extends BaseDialog {
    public YesNoDialog(InfoDialogFragment dialog) {
        super(R.layout.layout_dialog_box_yes_no, dialog);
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

        // These labels replace the layout's text, so ok reads yes and cancel reads no.
        ok.setText(R.string.yes);
        cancel.setText(R.string.no);


        // With setCancelable(false), the back key and outside touches no longer close the dialog,
        // so closing goes through one of the two buttons.
        setCancelable(false);

        // The layout file decides whether ok or cancel sits inside the right layout. The listener
        // only sees 0 for right and 1 for left.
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
