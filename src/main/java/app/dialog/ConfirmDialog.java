/*
 * Builds a two-button confirmation box. Title and body come from the "title" and "content"
 * arguments, and the buttons are relabeled OK and Cancel. Back press and outside touches cannot
 * close it. A tap on either edge calls the inherited listener with a code, sets the host
 * fragment's resultSent, then dismisses it, so the caller gets the choice before the box closes.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;
import com.pelvilor.manythingviewer.R;

public final class ConfirmDialog extends BaseDialog {
  public ConfirmDialog(InfoDialogFragment dialog) {
    super(R.layout.layout_dialog_box_yes_no, dialog);
  }

  @Override
  public final void populate() {
    // The layout named here is the same resource handed to the superclass constructor.
    rootView = inflater.inflate(R.layout.layout_dialog_box_yes_no, container);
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
    cancel.setTextColor(Color.WHITE);
    cancel.setTypeface(contentTypeface);
    ok.setTypeface(contentTypeface);
    ok.setText(R.string.ok);
    cancel.setText(R.string.cancel);
    // Back press and outside touches no longer close it, so the two edge taps below are how the
    // user leaves.
    setCancelable(false);
    // Right edge reports 0; the left edge below reports 1.
    rightEdge.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (listener!=null) {
          listener.onClosed(0);
        }
        // Set before dismiss(), so the flag is already true while the fragment is being dismissed,
        // even when no listener is attached.
        dialog.resultSent = true;
        dialog.dismiss();
      }
    });
    leftEdge.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (listener!=null) {
          listener.onClosed(1);
        }
        dialog.resultSent = true;
        dialog.dismiss();
      }
    });
  }
}
