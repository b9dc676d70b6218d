/*
 * Shows an error message with a single acknowledge control. Title and body come from the "title"
 * and "content" arguments, and tapping the control only dismisses the host fragment.
 */
package app.dialog;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import com.pelvilor.manythingviewer.R;

public final class ErrorDialog extends BaseDialog {
  public ErrorDialog(InfoDialogFragment dialog) {
    super(R.layout.layout_dialog_box_error, dialog);
  }

  @Override
  public final void populate() {
    rootView = inflater.inflate(layoutRes, container);
    titleView = (TextView) rootView.findViewById(R.id.title);
    titleView.setTypeface(titleTypeface);
    titleView.setText(getArguments().getString("title"));
    contentView = (TextView) rootView.findViewById(R.id.content);
    contentView.setTypeface(contentTypeface);
    contentView.setText(getArguments().getString("content"));
    // The acknowledge control is found by the edit_name id. Its tap neither calls the listener nor
    // sets resultSent, so this dialog delivers no result code.
    final RelativeLayout ok = rootView.findViewById(R.id.edit_name);
    ok.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
  }
}
