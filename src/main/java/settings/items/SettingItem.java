package settings.items;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

/**
 * Contract between the settings screen and one setting row.
 */
public interface SettingItem {
    View.OnClickListener getClickListener();

    Object getCurrentValue();

    String getDisplayValue();

    int getIconRes();

    String getKey();

    String[] getOptions();

    Object[] getOptionValues();

    SharedPreferences getPreferences();

    int getSelectedIndex();

    String getSummary();

    String getTitle();

    boolean isEnabled();

    /**
     * The index i is the chosen option; returns the checked state to show.
     */
    boolean onCheckChanged(CheckBox checkBox, int i);

    /**
     * Returns whether the toggle was handled.
     */
    boolean onToggle(boolean enabled);

    void reload();

    void saveValue(Object value, String name);

    void setSummary(String summary);

    void setTitle(String title);

    void setValue(Object value);
}
