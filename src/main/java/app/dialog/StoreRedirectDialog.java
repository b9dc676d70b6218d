/*
 * Asks whether to open an app's Play Store page. Text comes from the "title" and "content"
 * arguments, the buttons get a download label and Cancel, and back press or outside touch cannot
 * close it. The right edge reports 0, dismisses, then launches a view intent for the store page.
 * The left edge reports 1 and only dismisses. Both set resultSent before dismissing.
 */
package app.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;
import com.pelvilor.manythingviewer.R;

public final class StoreRedirectDialog extends BaseDialog {
  public StoreRedirectDialog(InfoDialogFragment dialog) {
    super(R.layout.layout_dialog_box_goto_videoloft, dialog);
  }

  @Override
  public final void populate() {
    rootView = inflater.inflate(R.layout.layout_dialog_box_retest, container);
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
    ok.setText(R.string.download_videoloft);
    cancel.setText(R.string.cancel);
    // With cancelling off, the user must choose one of the two edges.
    setCancelable(false);
    rightEdge.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (listener!=null) {
          listener.onClosed(0);
        }
        dialog.resultSent = true;
        dialog.dismiss();
        // Open the app's page in the Play Store
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.videoloft.videoloft"));
        // setPackage limits the intent to the Play Store app, so the page opens there rather than
        // in whatever browser would otherwise handle the link.
        intent.setPackage("com.android.vending");
        dialog.getActivity().startActivity(intent);
      }
    });
    // The left edge only reports 1 and closes; it starts no intent.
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
