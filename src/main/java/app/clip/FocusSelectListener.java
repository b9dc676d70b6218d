/*
 * Moves the cursor to the end of the device-name text on every focus change, whether focus is
 * gained or lost.
 */
package app.clip;

import android.view.View;
import android.widget.EditText;

public final class FocusSelectListener implements View.OnFocusChangeListener {
   public final SettingsAdapter.ViewHolder holder;

   public FocusSelectListener(final SettingsAdapter.ViewHolder holder) {
      this.holder = holder;
   }

   public final void onFocusChange(View view, boolean hasFocus) {
      EditText editText = this.holder.editText;
      editText.setSelection(editText.getText().length());
   }
}
