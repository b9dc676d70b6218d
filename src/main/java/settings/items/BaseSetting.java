package settings.items;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;

/**
 * buildSetting runs in the constructor, before subclass fields are initialised, so overrides must
 * not rely on them; MultiOptionSetting subclasses read selectedIndex as 0 there.
 */
public abstract class BaseSetting implements SettingItem {
    public final ActivitySettingsNew activity;
    public final ActivitySettingsNew.SettingItem setting;

    public BaseSetting(ActivitySettingsNew activitySettingsNew) {
        this.activity = activitySettingsNew;
        this.setting = buildSetting();
    }

    @Override
    public int getSelectedIndex() {
        // The entry's itemType stands in as selected index unless a subclass overrides it.
        return this.setting.itemType;
    }

    @Override
    public boolean onCheckChanged(CheckBox checkBox, int i) {
        // Default keeps the checkbox state with no side effects.
        return checkBox.isChecked();
    }

    @Override
    public final String getKey() {
        // the key the rows and option lists read and write, as getSummary gives it
        return this.setting.key;
    }

    @Override
    public final void setValue(Object value) {
        this.setting.setValue(value);
    }

    @Override
    public final String getDisplayValue() {
        return this.setting.getDisplayValue();
    }

    @Override
    public final String getSummary() {
        return this.setting.key;
    }

    @Override
    public final void setTitle(String title) {
        this.setting.title = title;
    }

    @Override
    public String getTitle() {
        return this.setting.title;
    }

    @Override
    public int getIconRes() {
        return this.setting.flags;
    }

    @Override
    public final Object getCurrentValue() {
        return this.setting.getCurrentValue();
    }

    @Override
    public final void setSummary(String summary) {
        this.setting.key = summary;
    }

    @Override
    public final SharedPreferences getPreferences() {
        // the entry belongs to the activity that created it
        return this.activity.prefs;
    }

    @Override
    public final View.OnClickListener getClickListener() {
        return this.setting.clickListener;
    }

    @Override
    public boolean onToggle(boolean enabled) {
        // False means the toggle is not handled by default.
        return false;
    }

    @Override
    public final String[] getOptions() {
        return this.setting.choiceLabels;
    }

    @Override
    public final void reload() {
        this.setting.reload();
    }

    @Override
    public final Object[] getOptionValues() {
        return this.setting.choiceValues;
    }

    @Override
    public final boolean isEnabled() {
        return this.setting.isEnabled();
    }

    @Override
    public final void saveValue(Object value, String name) {
        this.setting.saveValue(value, name);
    }

    public abstract ActivitySettingsNew.SettingItem buildSetting();

    /** The row type is the selected index (an option list's rows take theirs after the entry was built). */
    @Override
    public int getViewType() {
        return getSelectedIndex();
    }

    @Override
    public String getDetail() {
        return this.setting.helpText;
    }

    /** An option list's own rows (type 5) are choices, as the plain option rows (-1) are; the others open their screen. */
    @Override
    public int getMenuScreen() {
        return getViewType() == 5 ? -1 : this.setting.flags;
    }

    @Override
    public void setKey(String key) {
        this.setting.key = key;
    }
}
