/*
 * Binds a list of SettingItem objects to settings rows, giving each item one of seven layouts and
 * reusing row views through a ViewHolder kept in each view's tag. Every edit path (switch, option
 * checkbox, device-name box) first passes isChangeAllowed, then writes through the SettingItem,
 * refreshes the list and asks the listener to flush pending changes. Rows with a menu screen open
 * another ActivitySettingsNew. For screen 6, the tapped setting's options, values, key, detail and
 * title go into static fields of ActivitySettingsNew, which the next screen's option rows read by
 * position to get their key and checked state.
 */
package app.clip;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import org.json.JSONObject;

import account.Account;
import config.AppConfig;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.ui.handlers.BaseActivity;
import settings.items.BaseSetting;
import settings.items.SettingItem;
import app.pelvilor.util.PelvilorUtils;

public final class SettingsAdapter extends BaseAdapter {
   public static final int DEFAULT_POSITION;
   public final ArrayList<SettingItem> items;
   public final LayoutInflater inflater;
   public final BaseActivity context;
   public final Typeface typeface;
   /**
    * Callers cast this to ActivitySettingsNew before flushing, so only that activity can be
    * assigned without a ClassCastException.
    */
   public SettingsAdapter.ChangeListener listener;

   public SettingsAdapter(BaseActivity context, ArrayList<SettingItem> items) {
      this.typeface = PelvilorUtils.getTypefaceByIndex(0);
      this.context = context;
      this.items = items;
      this.inflater = LayoutInflater.from(context);
   }

   /**
    * Refreshing the list for a non-full account makes every row redraw from its stored value, so a
    * switch or checkbox the user just flipped goes back to its saved state.
    */
   public static boolean isChangeAllowed(SettingsAdapter settingsAdapter) {
      boolean allowed = ((Account) AppConfig.getAccount()).isFullAccount();
      if (!allowed) {
         settingsAdapter.notifyDataSetChanged();
      }

      if (!allowed) {
         PelvilorUtils.showDemoAccountMessage(settingsAdapter.context);
      }

      return allowed;
   }

   /**
    * With truncLen 20 and scrollPosition above 349, a 23-character name keeps its first 20
    * characters plus "..."; at 349 or below, the same name keeps only its first 10.
    */
   public static String truncate(int truncLen, String inputText) {
      int maxLen = truncLen;
      // Narrow screens always get the short limit
      if (AccountManager.instance.scrollPosition <= 349.0F) {
         maxLen = 10;
      }

      // Text exactly at the limit comes back unchanged; the suffix is only added when characters
      // are dropped.
      if (inputText.length() <= maxLen) {
         return inputText;
      } else {
         StringBuilder sb = new StringBuilder();

         // The loop reuses the parameter as its index; maxLen is at most the text length here, so
         // charAt never runs past the end.
         for(truncLen = 0; truncLen != maxLen; ++truncLen) {
            sb.append(inputText.charAt(truncLen));
         }

         sb.append("...");
         return sb.toString();
      }
   }

   public final int getCount() {
      // A null item list shows as an empty list instead of throwing.
      return this.items == null ? 0 : this.items.size();
   }

   public final Object getItem(int position) {
      return this.items.get(position);
   }

   public final long getItemId(int position) {
      return (long)position;
   }

   public final int getViewTypeCount() {
      // Must stay above the largest value getItemViewType returns, or ListView recycling breaks.
      return 7;
   }

   public final int getItemViewType(int position) {
      // View types 0 to 6 map to themselves; any other value falls back to 0, the category layout.
      return this.items.get(position).getViewType() == 0 ? 0 : (this.items.get(position).getViewType() == 1 ? 1 : (this.items.get(position).getViewType() == 2 ? 2 : (this.items.get(position).getViewType() == 3 ? 3 : (this.items.get(position).getViewType() == 4 ? 4 : (this.items.get(position).getViewType() == 5 ? 5 : (this.items.get(position).getViewType() == 6 ? 6 : 0))))));
   }

   public final View getView(final int position, View view, ViewGroup viewGroup) {
      View rowView = view;
      try {
         final int type = this.getItemViewType(position);

         final SettingsAdapter.ViewHolder holder;
         // ListView only passes back a view of the same view type, so the tagged holder already
         // has the widgets this type needs.
         if (view != null) {
            holder = (SettingsAdapter.ViewHolder)view.getTag();
         } else {
            holder = new SettingsAdapter.ViewHolder();

            switch(type) {
            case 0:
               rowView = this.inflater.inflate(R.layout.custom_preference_category, (ViewGroup)null);
               holder.titleView = (TextView)rowView.findViewById(R.id.textView1);
               holder.titleView.setTextColor(-16777216);
               holder.titleView.setTypeface(this.typeface, 0);
               break;
            case 1:
               rowView = this.inflater.inflate(R.layout.custom_switch_preference, (ViewGroup)null);
               holder.titleView = (TextView)rowView.findViewById(R.id.textView1);
               holder.switchView = (Switch)rowView.findViewById(R.id.switch1);
               holder.titleView.setTypeface(this.typeface);
               break;
            case 2:
               rowView = this.inflater.inflate(R.layout.custom_preference, (ViewGroup)null);
               holder.titleView = (TextView)rowView.findViewById(R.id.textView1);
               holder.subtitleView = (TextView)rowView.findViewById(R.id.textView2);
               holder.titleView.setTypeface(this.typeface);
               break;
            case 3:
               rowView = this.inflater.inflate(R.layout.custom_preference, (ViewGroup)null);
               holder.titleView = (TextView)rowView.findViewById(R.id.textView1);
               holder.subtitleView = (TextView)rowView.findViewById(R.id.textView2);
               holder.titleView.setTypeface(this.typeface);
               break;
            case 4:
               rowView = this.inflater.inflate(R.layout.custom_plaintext_preference, (ViewGroup)null);
               RelativeLayout relativeLayout = (RelativeLayout)rowView.findViewById(R.id.layout1);
               holder.titleView = (TextView)rowView.findViewById(R.id.textView1);
               holder.titleView.setTypeface(this.typeface);
               break;
            case 5:
               rowView = this.inflater.inflate(R.layout.custom_preference_checkbox, (ViewGroup)null);
               holder.titleView = (TextView)rowView.findViewById(R.id.textView1);
               holder.checkBox = (CheckBox)rowView.findViewById(R.id.checkBox1);
               holder.titleView.setTypeface(this.typeface);
               break;
            case 6:
               rowView = this.inflater.inflate(R.layout.custom_editbox_preference, (ViewGroup)null);
               holder.titleView = (TextView)rowView.findViewById(R.id.textView1);
               holder.editText = (EditText)rowView.findViewById(R.id.editBox1);
               holder.titleView.setTypeface(this.typeface);
               break;
            default:
               rowView = view;
               break;
            }

            // The holder is attached once, at inflation, and reused every time this view is
            // recycled.
            rowView.setTag(holder);
         }

         final SettingItem setting = this.items.get(position);
         // Plain-text rows show the setting's detail rather than its title, or the detail saved by
         // the parent screen when the item has none.
         if (type == 4) {
            holder.titleView.setTypeface(this.typeface, 0);
            holder.titleView.setTextSize(16.0F);
            if (setting.getDetail() != null) {
               holder.titleView.setText(setting.getDetail());
            } else {
               holder.titleView.setText(ActivitySettingsNew.fallbackText);
            }
         } else if (holder.titleView != null) {
            holder.titleView.setText(setting.getTitle());
         }

         if (holder.subtitleView != null) {
            subtitleBlock: {
               try {
                  holder.subtitleView.setText(setting.getDisplayValue());
                  holder.subtitleView.setTypeface(this.typeface);
                  // For trigger_type, the subtitle becomes the option text at the index the
                  // selected device's config reports; if that lookup fails, the display value set
                  // above stays.
                  if (setting.getKey().equals("trigger_type")) {
                     JSONObject triggerSettings = BaseActivity.selectedDevice.config;

                     try {
                        Integer triggerType = triggerSettings.getInt("trigger_type");
                        holder.subtitleView.setText(setting.getOptions()[triggerType.intValue()]);
                     } catch (Exception triggerError) {
                        triggerError.toString();
                     }
                  }
               } catch (Exception subtitleError) {
                  subtitleError.toString();
                  // A failure while setting the basic subtitle skips the alert text and truncation
                  // steps below.
                  break subtitleBlock;
               }

               try {
                  if (setting.getKey().equals("alert_type")) {
                     JSONObject alertSettings = BaseActivity.selectedDevice.settings;

                     try {
                        Integer notificationAlerts = alertSettings.getInt("notificationAlerts");
                        Integer emailAlerts = alertSettings.getInt("emailAlerts");
                        // 1 = notifications only, 2 = e-mail only, 3 = both
                        Integer alertType = 0;
                        // Any pair other than these three leaves alertType at 0.
                        if (notificationAlerts == 1 && emailAlerts == 0) {
                           alertType = 1;
                        } else if (notificationAlerts == 0 && emailAlerts == 1) {
                           alertType = 2;
                        } else if (notificationAlerts == 1 && emailAlerts == 1) {
                           alertType = 3;
                        }

                        // When alertType is 0, index -1 throws; the catch below keeps the subtitle
                        // that was already set.
                        holder.subtitleView.setText(setting.getOptions()[alertType - 1]);
                     } catch (Exception alertError) {
                        alertError.toString();
                     }
                  }

                  if (setting.getKey().equals("NoNetworkBehaviour")) {
                     CharSequence currentText = holder.subtitleView.getText();
                     // Truncation runs after any replacement above, so it applies to the text
                     // actually shown.
                     CharSequence shortText = truncate(10, currentText.toString());
                     holder.subtitleView.setText(shortText);
                  }

                  // Only type-2 rows truncate the device name; the editable type-6 DeviceName row
                  // has no subtitle view.
                  if (type == 2 && setting.getKey().equals("DeviceName")) {
                     CharSequence currentName = holder.subtitleView.getText();
                     CharSequence shortName = truncate(20, currentName.toString());
                     holder.subtitleView.setText(shortName);
                  }
               } catch (Exception truncateError) {
                  truncateError.toString();
               }
            }
         }

         if (holder.switchView != null) {
            // Clearing the old listener first stops setChecked from firing the handler left by
            // this view's previous item.
            holder.switchView.setOnCheckedChangeListener(null);
            holder.switchView.setChecked(setting.isEnabled());
            holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
               public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                  if (!SettingsAdapter.isChangeAllowed(SettingsAdapter.this)) {
                     return;
                  }

                  // A true result means the setting handled the toggle itself, so none of the
                  // saving below runs.
                  if (setting.onToggle(isChecked)) {
                     return;
                  }

                  boolean value = isChecked;
                  if (isChecked) {
                     // Muting is refused when StillsOnly is off and the detail starts with "7.0":
                     // an update dialog is shown, the setting reloads and false is stored instead.
                     if (setting.getKey().equals("MuteAudio") && !setting.getPreferences().getBoolean("StillsOnly", false)) {
                        setting.getDetail();
                        // Devices reporting version 7.0 have to be updated before audio can be muted
                        if (setting.getDetail().startsWith("7.0")) {
                           AnalyticsLogger.logPopupView("settings_update_iOS_mute_p");
                           String title = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.update_required);
                           BaseActivity activity = SettingsAdapter.this.context;
                           activity.showErrorDialog(4, title, PelvilorUtils.getTranslatedString(activity, R.string.update_device_ios7));
                           setting.reload();
                           value = false;
                        }
                     }

                     // Stills-only mode always saves MuteAudio along with it: true when turned on,
                     // false when turned off.
                     if (setting.getKey().equals("StillsOnly")) {
                        setting.saveValue(Boolean.TRUE, "MuteAudio");
                     }
                  } else {
                     if (setting.getKey().equals("StillsOnly")) {
                        setting.saveValue(Boolean.FALSE, "MuteAudio");
                     }

                     setting.reload();
                  }

                  // Start and end commands are saved as opposite 1/0 flags, so exactly one is set;
                  // starting also marks AccountManager busy.
                  if (setting.getKey().equals("sessionInProgress")) {
                     if (value) {
                        AccountManager.instance.busy = true;
                        setting.saveValue(1, "recordingCommandStart");
                        setting.saveValue(0, "recordingCommandEnd");
                     } else {
                        setting.saveValue(0, "recordingCommandStart");
                        setting.saveValue(1, "recordingCommandEnd");
                     }
                  }

                  // value may differ from isChecked after the MuteAudio check, so the stored state
                  // can disagree with the user's tap.
                  setting.setValue((Boolean)value);
                  SettingsAdapter.this.notifyDataSetChanged();
                  if (SettingsAdapter.this.listener != null) {
                     SettingsAdapter.ChangeListener changeListener = SettingsAdapter.this.listener;
                     ((ActivitySettingsNew)changeListener).flushPendingChanges();
                  }
               }
            });
         }

         EditText editText = holder.editText;
         if (editText != null) {
            holder.editText.setTypeface(this.typeface, 1);
            holder.editText.setBackground(null);
            ((RelativeLayout)rowView.findViewById(R.id.editBoxHolder)).setBackgroundResource(R.drawable.edit_text_background_for_installers);
            // Only the DeviceName row gets editing handlers; its text comes from preferences,
            // falling back to the device's marketing name.
            if (setting.getKey().equals("DeviceName")) {
               String deviceName = setting.getPreferences().getString("DeviceName", PelvilorUtils.getDeviceMarketingName());
               holder.editText.setText(deviceName);
               holder.editText.setOnEditorActionListener(new EditorActionListener(this, setting, holder));
               holder.editText.setOnFocusChangeListener(new FocusSelectListener(holder));
            }
         }

         if (setting.getMenuScreen() > 0) {
            rowView.setOnClickListener(new View.OnClickListener() {
               public final void onClick(View v) {
                  if (setting instanceof BaseSetting) {
                     ActivitySettingsNew.currentSetting = setting;
                  }

                  // These static fields pass screen 6's option list to the next
                  // ActivitySettingsNew, whose checkbox rows read them by position.
                  if (setting.getMenuScreen() == 6) {
                     ActivitySettingsNew.pendingTitles = setting.getOptions();
                     ActivitySettingsNew.pendingArgs = setting.getOptionValues();
                     ActivitySettingsNew.placeholderText = setting.getKey();
                     ActivitySettingsNew.fallbackText = setting.getDetail();
                     ActivitySettingsNew.headerText = setting.getTitle();
                  }

                  // The menu screen number travels as the menuScreen extra and decides what the
                  // new activity shows.
                  SettingsAdapter.this.context.startActivityGuarded(new Intent(SettingsAdapter.this.context, ActivitySettingsNew.class).putExtra("menuScreen", setting.getMenuScreen()), false);
               }
            });
         } else if (rowView.hasOnClickListeners()) {
            // A recycled row may still carry the previous item's handler.
            rowView.setOnClickListener(null);
            rowView.setClickable(false);
         }

         // A menu screen of -1 marks an option row on a screen opened from a screen-6 setting.
         if (holder.checkBox != null && setting.getMenuScreen() == -1) {
            // Each option row takes the parent setting's key, so reads and writes go to the
            // setting that opened this screen.
            setting.setKey(ActivitySettingsNew.placeholderText);
            Object currentValue = setting.getCurrentValue();

            boolean matches;
            try {
               // An index past pendingArgs, or a failed comparison, counts as unchecked.
               matches = PelvilorUtils.valuesEqual(currentValue, ActivitySettingsNew.pendingArgs[position]);
            } catch (Exception compareError) {
               compareError.toString();
               matches = false;
            }

            // For trigger_type, the device config decides instead: a row is checked when its
            // position equals the stored trigger type.
            if (setting.getKey().equals("trigger_type")) {
               JSONObject triggerSettings = BaseActivity.selectedDevice.config;

               try {
                  matches = PelvilorUtils.valuesEqual(triggerSettings.getInt("trigger_type"), position);
               } catch (Exception triggerError) {
                  triggerError.toString();
               }
            }

            if (setting.getKey().equals("alert_type")) {
               JSONObject alertSettings = BaseActivity.selectedDevice.settings;

               try {
                  Integer notificationAlerts = alertSettings.getInt("notificationAlerts");
                  Integer emailAlerts = alertSettings.getInt("emailAlerts");
                  Integer alertType = 0;
                  if (notificationAlerts == 1 && emailAlerts == 0) {
                     alertType = 1;
                  } else if (notificationAlerts == 0 && emailAlerts == 1) {
                     alertType = 2;
                  } else if (notificationAlerts == 1 && emailAlerts == 1) {
                     alertType = 3;
                  }

                  // Alert types 1 to 3 map to positions 0 to 2; with type 0 no row matches.
                  matches = PelvilorUtils.valuesEqual(alertType - 1, position);
               } catch (Exception alertError) {
                  alertError.toString();
               }
            }

            // NVRMode compares the values as ints directly, ignoring the result computed above.
            boolean checked = setting.getKey().equals("NVRMode")
                  ? ((Integer)setting.getCurrentValue()).intValue() == ((Integer)ActivitySettingsNew.pendingArgs[position]).intValue() : matches;

            // A new listener replaces the recycled one, so each tap uses this row's setting and
            // position.
            holder.checkBox.setOnClickListener(new CheckBoxClickListener(this, setting, holder, position));
            if (checked) {
               holder.checkBox.setChecked(true);
            } else {
               holder.checkBox.setChecked(false);
            }
         }

         // A setting's own click listener is set last, so it replaces the menu-screen handler set
         // above.
         if (setting.getClickListener() != null) {
            rowView.setOnClickListener(setting.getClickListener());
         }

         return rowView;
      } catch (Exception viewError) {
         // Any binding failure returns the row as bound so far instead of crashing the list.
         viewError.toString();
         return rowView;
      }
   }

   static {
      DEFAULT_POSITION = 0;
   }

   /**
    * Has no methods; it is used only as a type for the listener field.
    */
   public interface ChangeListener {
   }

   /**
    * Fields a row's layout lacks stay null, and getView uses those nulls to skip binding steps.
    */
   public final class ViewHolder {
      public TextView titleView;
      public TextView subtitleView;
      public Switch switchView;
      public CheckBox checkBox;
      public EditText editText;
   }
}
