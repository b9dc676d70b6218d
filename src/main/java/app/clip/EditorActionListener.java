/*
 * Saves a new device name when the user presses Done in the name box. The name is written to the
 * setting, the list is refreshed and pending changes are flushed. A SaveThread then pushes the
 * name for either the phone's own uid or the selected remote device's id, off the UI thread.
 */
package app.clip;

import android.view.KeyEvent;
import android.widget.TextView;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;

import app.ui.handlers.BaseActivity;
import settings.items.SettingItem;
import app.pelvilor.util.PelvilorUtils;

public final class EditorActionListener implements TextView.OnEditorActionListener {
   public final SettingsAdapter.ViewHolder holder;
   public final SettingItem setting;
   public final SettingsAdapter adapter;

   public EditorActionListener(final SettingsAdapter adapter, final SettingItem setting, final SettingsAdapter.ViewHolder holder) {
      this.adapter = adapter;
      this.setting = setting;
      this.holder = holder;
   }

   public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
      // 6 is EditorInfo.IME_ACTION_DONE; other editor actions are ignored.
      if (actionId == 6) {
         if (!SettingsAdapter.isChangeAllowed(this.adapter)) {
            return false;
         }

         final String newName = textView.getText().toString();
         String uid;
         if (BaseActivity.selectedDevice.isLocal()) {
            uid = PelvilorUtils.getPhoneUid();
         } else {
            uid = BaseActivity.selectedDevice.deviceId;
         }

         // Only non-empty names are stored and sent; an empty box leaves the setting untouched.
         if (!newName.isEmpty() || !newName.equals("")) {
            this.setting.setValue(newName);
            ActivityCamera.permissionsGranted = false;
            this.adapter.notifyDataSetChanged();
            if (this.adapter.listener != null) {
               SettingsAdapter.ChangeListener changeListener = this.adapter.listener;
               ((ActivitySettingsNew)changeListener).flushPendingChanges();
            }

            this.holder.editText.setCursorVisible(false);
            (new SaveThread(this, uid, newName)).start();
         }
      }

      // Returning false leaves the event unconsumed, so the editor's default handling still runs.
      return false;
   }
}
