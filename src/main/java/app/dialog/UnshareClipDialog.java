/*
 * Single-action dialog: the title and content come from the arguments, and one unshare layout
 * reports 0 to the optional listener, marks resultSent and dismisses. Unlike EditClipDialog, it
 * applies no theme tint to its action.
 */
package app.dialog;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;

import com.pelvilor.manythingviewer.R;

public final class UnshareClipDialog extends BaseDialog {
    public UnshareClipDialog(InfoDialogFragment dialog) {
        super(R.layout.layout_dialog_box_unshare_clip, dialog);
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

        LinearLayout unshare = rootView.findViewById(R.id.unshare);


        TextView unshareText = rootView.findViewById(R.id.unshareText);
        unshareText.setTypeface(contentTypeface);

        // 0 is the only code this dialog sends, the same code unshare sends in EditClipDialog.
        unshare.setOnClickListener(v -> {
            if(listener != null){
                listener.onClosed(0);
            }
            dialog.resultSent = true;
            dialog.dismiss();
        });
    }
}
