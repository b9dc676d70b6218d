/*
 * Shows a titled two-edge dialog whose edges are RelativeLayouts, with text from the "title" and
 * "content" arguments. Its code mapping is the reverse of the confirm variant: the left edge
 * reports 0 and the right edge 1. Each tap calls the listener if one is set, then sets resultSent
 * and dismisses the host fragment. Cancelability is left as the base class sets it.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;
import com.pelvilor.manythingviewer.R;

public final class OnvifLoginDialog extends BaseDialog {
  public OnvifLoginDialog(InfoDialogFragment dialog) {
    super(R.layout.layout_dialog_box_onvif_login, dialog);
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
    // These edges are typed as RelativeLayout, so if the layout used another container type these
    // assignments would throw ClassCastException.
    RelativeLayout leftEdge = rootView.findViewById(R.id.left);
    RelativeLayout rightEdge = rootView.findViewById(R.id.right);
    PelvilorUtils.applyThemeTint(leftEdge, Color.TRANSPARENT);
    PelvilorUtils.applyThemeTint(rightEdge, Color.TRANSPARENT);
    TextView ok = rootView.findViewById(R.id.ok);
    TextView cancel = rootView.findViewById(R.id.cancel);
    cancel.setTypeface(contentTypeface);
    cancel.setTextColor(Color.WHITE);
    ok.setTypeface(contentTypeface);
    // Left reports 0 here, so callers must not assume the confirm dialog's right-is-0 mapping.
    leftEdge.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (listener!=null) {
          listener.onClosed(0);
        }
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
