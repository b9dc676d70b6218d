/*
 * Shows a gray loading title with no body or buttons. A caller's "title" argument replaces the
 * stock loading text, the box can be cancelled, and the host fragment is marked full screen.
 */
package app.dialog;

import android.graphics.Color;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;
import com.pelvilor.manythingviewer.R;

public final class LoadingDialog extends BaseDialog {
  public LoadingDialog(InfoDialogFragment dialog) {
    super(R.layout.layout_dialog_box_loading, dialog);
  }

  @Override
  public final void populate() {
    rootView = inflater.inflate(layoutRes, container);
    titleView = (TextView) rootView.findViewById(R.id.title);
    // An empty or missing title falls back to the loading string instead of leaving the label
    // blank.
    if (PelvilorUtils.isNullOrEmpty(getArguments().getString("title"))) {
      titleView.setText(R.string.loading___);
    }
    else {
      titleView.setText(getArguments().getString("title"));
    }
    titleView.setTextColor(Color.GRAY);
    titleView.setTypeface(buttonTypeface);
    setCancelable(true);
    dialog.fullScreen = true;
  }
}
