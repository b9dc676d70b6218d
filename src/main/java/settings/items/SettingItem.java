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

    /** Row layout of the settings list, 0 to 6 (category, switch, text, choice, plain text, option). */
    int getViewType();

    /** The row's help or detail text (the text shown by plain-text rows). */
    String getDetail();

    /** Settings screen a tap opens; 0 for none, 6 the list of choices, -1 marks an option row. */
    int getMenuScreen();

    /** Sets the preference key the row reads and writes. */
    void setKey(String key);
}
