/*
 * Handles a tap on one option checkbox in a settings list, where each row's position indexes
 * ActivitySettingsNew.pendingArgs for the value that option stands for. A tap first passes
 * SettingsAdapter.isChangeAllowed, then asks the setting through onCheckChanged whether the change
 * may proceed. Two further rules can block it: an upgrade dialog for RecordOnMotionEnabled while
 * the plan locks continuous recording, and an error dialog for the third NoNetworkBehaviour option
 * while RecordOnMotionEnabled is on. Only an allowed change writes the row's value and flushes
 * pending changes.
 */
package app.clip;

import android.view.View;
import android.widget.CheckBox;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.R;

import app.ui.handlers.BaseActivity;
import settings.items.SettingItem;
import live.PlanConfig;
import app.pelvilor.util.PelvilorUtils;

public final class CheckBoxClickListener implements View.OnClickListener {
   public final SettingsAdapter.ViewHolder holder;
   public final SettingItem setting;
   public final int position;
   public final SettingsAdapter adapter;

   public CheckBoxClickListener(final SettingsAdapter adapter, final SettingItem setting, final SettingsAdapter.ViewHolder holder, final int position) {
      this.adapter = adapter;
      this.setting = setting;
      this.holder = holder;
      this.position = position;
   }

   public final void onClick(View view) {
      // Non-full accounts stop here; isChangeAllowed has already refreshed the list and shown the
      // demo message.
      if (!SettingsAdapter.isChangeAllowed(this.adapter)) {
         return;
      }

      CheckBox checkBox = this.holder.checkBox;
      boolean allowed = this.setting.onCheckChanged(checkBox, this.position);
      boolean isRecordOnMotion = this.setting.getKey().equals("RecordOnMotionEnabled");
      boolean apply = false;
      BaseActivity context = this.adapter.context;
      if (isRecordOnMotion && PlanConfig.current.continuousRecordingLocked) {
         context.showDialog(PelvilorUtils.getTranslatedString(context, R.string.continuous_recording), PelvilorUtils.getTranslatedString(context, R.string.continous_recording_buy_subscription), 1, new UpgradeCallback(this));
         // The dialog's UpgradeCallback may open the account screen, but the value itself stays
         // unchanged.
         allowed = false;
      }

      if (this.setting.getKey().equals("NoNetworkBehaviour") && this.position == 2 && PelvilorUtils.getPreferenceBoolean(this.setting.getPreferences(), "RecordOnMotionEnabled")) {
         context.showErrorDialog(4, PelvilorUtils.getTranslatedString(context, R.string.error), PelvilorUtils.getTranslatedString(context, R.string.custom_menu_adapter_error_continuous_mode));
      } else {
         // apply can only become true on this branch, so the error dialog above always blocks the
         // change.
         apply = allowed;
      }

      if (apply) {
         // The stored value is the option value at this row's index, not the checkbox's own
         // checked state.
         this.setting.setValue(ActivitySettingsNew.pendingArgs[this.position]);
         this.adapter.notifyDataSetChanged();
         if (this.adapter.listener != null) {
            SettingsAdapter.ChangeListener changeListener = this.adapter.listener;
            ((ActivitySettingsNew)changeListener).flushPendingChanges();
         }
      } else {
         // The refresh re-runs getView, which sets each checkbox from the stored value and so
         // undoes the tap on screen.
         this.adapter.notifyDataSetChanged();
      }
   }
}
