/*
 * Presents a titled message that closes when its holder view is tapped. Before setting resultSent
 * and dismissing the host fragment, it reports code 0 to the inherited listener. It also gives the
 * dontShowAgain text view the body typeface.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;
import com.pelvilor.manythingviewer.R;

public final class OkDialog extends BaseDialog {
  public OkDialog(InfoDialogFragment dialog) {
    super(R.layout.layout_dialog_box_ok, dialog);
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
    PelvilorUtils.applyThemeTint(leftEdge, Color.TRANSPARENT);
    // This text view is only styled here; no click handler is attached to it in this method.
    TextView noMore = (TextView) rootView.findViewById(R.id.dontShowAgain);
    noMore.setTypeface(contentTypeface);
    RelativeLayout holder = rootView.findViewById(R.id.holder);
    // The holder is the tap target, and 0 is the only code this dialog can send.
    holder.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (listener!=null) {
          listener.onClosed(0);
        }
        dialog.resultSent = true;
        dialog.dismiss();
      }
    });
  }
}
