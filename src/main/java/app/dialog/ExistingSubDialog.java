/*
 * Asks a two-way question with title and body taken from the "title" and "content" arguments.
 * Unlike the confirm variant, it sets neither button label nor the cancelable flag. The right edge
 * reports 0 and the left edge 1 through the inherited listener. After that, resultSent is set and
 * the host fragment dismissed.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;
import com.pelvilor.manythingviewer.R;

public final class ExistingSubDialog extends BaseDialog {
  public ExistingSubDialog(InfoDialogFragment dialog) {
    super(R.layout.layout_dialog_box_existing_sub, dialog);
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
    LinearLayout leftEdge = rootView.findViewById(R.id.left);
    LinearLayout rightEdge = rootView.findViewById(R.id.right);
    // Clicks are bound to the edge containers, not to the ok and cancel text views, so the whole
    // edge area is the touch target.
    PelvilorUtils.applyThemeTint(leftEdge, Color.TRANSPARENT);
    PelvilorUtils.applyThemeTint(rightEdge, Color.TRANSPARENT);
    TextView ok = rootView.findViewById(R.id.ok);
    TextView cancel = rootView.findViewById(R.id.cancel);
    // Only cancel gets a fixed white text color; ok keeps the color its layout gives it.
    cancel.setTextColor(Color.WHITE);
    cancel.setTypeface(contentTypeface);
    ok.setTypeface(contentTypeface);
    // Right edge sends 0 and left edge sends 1. A null listener still lets the tap set resultSent
    // and close the dialog.
    rightEdge.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (listener!=null) {
          listener.onClosed(0);
        }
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
