/*
 * Two-button confirmation built from the delete-event layout. The title and content come from the
 * arguments, and a third text view gets the same content typeface. It hands its tick view to the
 * fragment. Of the two buttons, only the right one, which reports 0, also sets allowSuppress on
 * the fragment before dismissing.
 */
package app.dialog;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.R;

public final class DeleteEventDialog extends BaseDialog {
    public DeleteEventDialog(InfoDialogFragment dialog) {
        super(R.layout.layout_dialog_box_delete_event, dialog);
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
        TextView text =  rootView.findViewById(R.id.text);
        // The tick view is stored on the fragment, which is also where allowSuppress is set below;
        // this class reads neither.
        dialog.doNotShowAgain = rootView.findViewById(R.id.tick);
        cancel.setTextColor(Color.WHITE);

        cancel.setTypeface(contentTypeface);
        ok.setTypeface(contentTypeface);
        text.setTypeface(contentTypeface);

        right.setOnClickListener(v -> {
            if(listener != null){
                listener.onClosed(0);
            }
            // Only this path sets allowSuppress, so the left button (code 1) closes without it.
            dialog.allowSuppress = true;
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
