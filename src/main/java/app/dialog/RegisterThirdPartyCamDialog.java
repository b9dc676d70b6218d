/*
 * Offers a two-choice prompt over LinearLayout edges, with title and body from the "title" and
 * "content" arguments and button labels left as the layout defines them. The left edge reports 0
 * and the right edge 1, the same mapping as the ONVIF dialogs but opposite to the confirm dialog.
 * After the optional listener call, each tap sets resultSent and dismisses the host fragment.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;
import com.pelvilor.manythingviewer.R;

public final class RegisterThirdPartyCamDialog extends BaseDialog {
  public RegisterThirdPartyCamDialog(InfoDialogFragment dialog) {
    super(R.layout.layout_dialog_box_register_third_party_cam, dialog);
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
    PelvilorUtils.applyThemeTint(leftEdge, Color.TRANSPARENT);
    PelvilorUtils.applyThemeTint(rightEdge, Color.TRANSPARENT);
    TextView ok = rootView.findViewById(R.id.ok);
    TextView cancel = rootView.findViewById(R.id.cancel);
    // Both button texts use the body typeface; only cancel is recolored.
    cancel.setTypeface(contentTypeface);
    cancel.setTextColor(Color.WHITE);
    ok.setTypeface(contentTypeface);
    leftEdge.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (listener!=null) {
          listener.onClosed(0);
        }
        // The flag is set first and the dismissal comes second, so the host fragment already has
        // resultSent true when it closes.
        dialog.resultSent = true;
        dialog.dismiss();
      }
    });
    rightEdge.setOnClickListener(new View.OnClickListener() {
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
