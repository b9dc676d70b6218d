/*
 * Asks a body-only question. The title is hidden and the content argument fills the message. The
 * right edge is tinted red with a Delete label, and the cancel text reads Hide. Tapping right
 * reports 0 and tapping left reports 1, each followed by setting resultSent and dismissing. The
 * box stays cancelable, so back press or an outside touch closes it without sending either edge's
 * code.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;
import com.pelvilor.manythingviewer.R;

public final class YesNoDialog2 extends BaseDialog {
  public YesNoDialog2(InfoDialogFragment dialog) {
    super(R.layout.layout_dialog_box_yes_no, dialog);
  }

  @Override
  public final void populate() {
    rootView = inflater.inflate(layoutRes, container);
    titleView = (TextView) rootView.findViewById(R.id.title);
    // GONE also removes the title's space from the layout, unlike INVISIBLE.
    titleView.setVisibility(View.GONE);
    contentView = (TextView) rootView.findViewById(R.id.content);
    contentView.setVisibility(View.VISIBLE);
    contentView.setText(getArguments().getString("content"));
    LinearLayout leftEdge = rootView.findViewById(R.id.left);
    LinearLayout rightEdge = rootView.findViewById(R.id.right);
    // Only this variant tints an edge red, marking the right-side Delete choice.
    PelvilorUtils.applyThemeTint(rightEdge, Color.RED);
    PelvilorUtils.applyThemeTint(leftEdge, Color.TRANSPARENT);

    TextView ok = rootView.findViewById(R.id.ok);
    TextView cancel = rootView.findViewById(R.id.cancel);
    cancel.setTextColor(Color.WHITE);
    cancel.setTypeface(contentTypeface);
    ok.setTypeface(contentTypeface);
    ok.setText(R.string.delete);
    cancel.setText(R.string.hide);
    setCancelable(true);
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
