package app.dialog;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;
import com.pelvilor.manythingviewer.R;

/**
 * Type 1, upgrade prompt (plan limits, events the plan can't show): result 0 accepts the upgrade, 1 declines.
 */
public class DialogViewOne extends BaseDialog {
    public DialogViewOne(InfoDialogFragment dialog) {
        this(R.layout.layout_dialog_box_yes_no, dialog);
    }

    protected DialogViewOne(int layoutRes, InfoDialogFragment dialog) {
        super(layoutRes, dialog);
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
        PelvilorUtils.applyThemeTint(left, Color.TRANSPARENT);
        PelvilorUtils.applyThemeTint(right, Color.TRANSPARENT);
        TextView ok = rootView.findViewById(R.id.ok);
        TextView cancel = rootView.findViewById(R.id.cancel);
        cancel.setTextColor(Color.WHITE);
        cancel.setTypeface(contentTypeface);
        ok.setTypeface(contentTypeface);
        setCancelable(false);
        // The right button accepts (0), the left one declines (1).
        right.setOnClickListener(v -> close(0));
        left.setOnClickListener(v -> close(1));
    }

    public final void close(int result) {
        if (listener != null) {
            listener.onClosed(result);
        }
        dialog.resultSent = true;
        dialog.dismiss();
    }
}
