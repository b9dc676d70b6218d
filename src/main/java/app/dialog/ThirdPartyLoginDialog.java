/*
 * Shows a titled login prompt with a user text field, two RelativeLayout edges, and text from the
 * "title" and "content" arguments. The left edge reports 0 and the right edge 1 through the
 * inherited listener, then sets resultSent and dismisses the host fragment. The field's text is
 * not read in this method; only its cursor is moved.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;
import com.pelvilor.manythingviewer.R;

public final class ThirdPartyLoginDialog extends BaseDialog {
  public ThirdPartyLoginDialog(InfoDialogFragment dialog) {
    super(R.layout.layout_dialog_box_login_third_party_cam, dialog);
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
    EditText userEditText = rootView.findViewById(R.id.userEditText);
    // Places the cursor after any prefilled text. With "abc" already present the length is 3 and
    // the caret lands at index 3. An empty field gives 0, the start.
    userEditText.setSelection(userEditText.getText().length());
    RelativeLayout leftEdge = rootView.findViewById(R.id.left);
    RelativeLayout rightEdge = rootView.findViewById(R.id.right);
    PelvilorUtils.applyThemeTint(leftEdge, Color.TRANSPARENT);
    PelvilorUtils.applyThemeTint(rightEdge, Color.TRANSPARENT);
    TextView ok = rootView.findViewById(R.id.ok);
    TextView cancel = rootView.findViewById(R.id.cancel);
    cancel.setTypeface(contentTypeface);
    cancel.setTextColor(Color.WHITE);
    ok.setTypeface(contentTypeface);
    // Left sends 0 and right sends 1, matching the ONVIF dialogs.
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
