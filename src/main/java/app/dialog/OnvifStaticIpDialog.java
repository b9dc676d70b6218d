/*
 * Displays a titled message with two RelativeLayout edges as buttons, taking text from the "title"
 * and "content" arguments and keeping the layout's own button labels. The left edge sends 0 and
 * the right edge 1 to the inherited listener when one is set. Either way, resultSent is then set
 * and the host fragment dismissed.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;
import com.pelvilor.manythingviewer.R;

public final class OnvifStaticIpDialog extends BaseDialog {
  public OnvifStaticIpDialog(InfoDialogFragment dialog) {
    super(R.layout.layout_dialog_box_onvif_static_ip, dialog);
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
    RelativeLayout leftEdge = rootView.findViewById(R.id.left);
    RelativeLayout rightEdge = rootView.findViewById(R.id.right);
    // Both edges get the same transparent tint; only the cancel text is forced white below.
    PelvilorUtils.applyThemeTint(leftEdge, Color.TRANSPARENT);
    PelvilorUtils.applyThemeTint(rightEdge, Color.TRANSPARENT);
    TextView ok = rootView.findViewById(R.id.ok);
    TextView cancel = rootView.findViewById(R.id.cancel);
    cancel.setTypeface(contentTypeface);
    cancel.setTextColor(Color.WHITE);
    ok.setTypeface(contentTypeface);
    leftEdge.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (listener!=null) {
          listener.onClosed(0);
        }
        dialog.resultSent = true;
        dialog.dismiss();
      }
    });
    // Code 1 comes from the right edge; a null listener still lets the tap close the dialog.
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
