/*
 * Offers two actions, unshare and edit, on a clip-edit layout whose title and content come from
 * the fragment's arguments. Each action is a tinted layout whose label gets the content typeface.
 * Unshare reports 0 and edit reports 1 to the optional listener, and both mark resultSent and
 * dismiss.
 */
package app.dialog;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.R;

public final class EditClipDialog extends BaseDialog {
    public EditClipDialog(InfoDialogFragment dialog) {
        super(R.layout.layout_dialog_box_edit_clip, dialog);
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
        LinearLayout edit = rootView.findViewById(R.id.edit);

        PelvilorUtils.applyThemeTint(unshare, 0);
        PelvilorUtils.applyThemeTint(edit, 0);

        TextView unshareText = rootView.findViewById(R.id.unshareText);
        TextView editText = rootView.findViewById(R.id.editText);
        unshareText.setTypeface(contentTypeface);
        editText.setTypeface(contentTypeface);

        // The listener tells the actions apart only by this code: 0 for unshare, 1 for edit.
        unshare.setOnClickListener(v -> {
            if(listener != null){
                listener.onClosed(0);
            }
            // resultSent is set before dismiss(), so it is already true when the fragment runs its
            // dismissal.
            dialog.resultSent = true;
            dialog.dismiss();
        });

        edit.setOnClickListener(v -> {
            if(listener != null){
                listener.onClosed(1);
            }
            dialog.resultSent = true;
            dialog.dismiss();
        });
    }
}
