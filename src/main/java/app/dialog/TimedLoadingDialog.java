/*
 * Shows a gray loading title and starts a DelayedStatusUpdater on that label with the host
 * fragment and its activity. It also schedules its own close.
 */
package app.dialog;

import android.graphics.Color;
import android.widget.TextView;

import app.core2.DelayedStatusUpdater;
import app.core2.InfoDialogFragment;
import com.pelvilor.manythingviewer.R;

public final class TimedLoadingDialog extends BaseDialog {
  public TimedLoadingDialog(InfoDialogFragment dialog) {
    super(R.layout.layout_dialog_box_loading, dialog);
  }

  @Override
  public final void populate() {
    rootView = inflater.inflate(layoutRes, container);
    titleView = (TextView) rootView.findViewById(R.id.title);
    titleView.setText(R.string.loading___);
    titleView.setTextColor(Color.GRAY);
    titleView.setTypeface(buttonTypeface);
    setCancelable(true);
    new DelayedStatusUpdater(dialog, dialog.getActivity(), titleView).start();
    // Dismiss automatically after five seconds if still shown
    rootView.postDelayed(new Runnable() {
      public void run() {
        // The visibility check skips the close if the box is already gone.
        // dismissAllowingStateLoss avoids an exception if the activity state was saved in the
        // meantime. No listener code is sent on timeout.
        if (dialog.isVisible()) {
          dialog.resultSent = true;
          dialog.dismissAllowingStateLoss();
        }
      }
    },5000);
  }
}
