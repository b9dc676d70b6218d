/*
 * Base for option-list rows. An instance with selectedIndex 3 stands for the list's own row.
 * buildOptions makes one sibling per pending title, of the same concrete type, marked with index 5
 * and carrying its own title.
 */
package settings.items;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;

import java.util.ArrayList;

public abstract class MultiOptionSetting extends BaseSetting {
    public String customTitle;
    public final int itemCount;
    public final int neutralIndex;
    /**
     * Starts at 3, but only after super returns, so buildSetting in a subclass sees 0.
     */
    public int selectedIndex;

    public MultiOptionSetting(ActivitySettingsNew activitySettingsNew) {
        super(activitySettingsNew);
        this.itemCount = 5;
        this.selectedIndex = 3;
        this.neutralIndex = 3;
        this.customTitle = "";
    }

    @Override
    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public final String getTitle() {
        // The list row (index 3) shows the entry's title and icon; option rows show customTitle
        // and no icon (-1).
        if (this.selectedIndex == this.neutralIndex) {
            return this.setting.title;
        }
        return this.customTitle;
    }

    @Override
    public final int getIconRes() {
        if (this.selectedIndex == this.neutralIndex) {
            return this.setting.flags;
        }
        return -1;
    }

    public final ArrayList buildOptions(ActivitySettingsNew activitySettingsNew) {
        ArrayList arrayList = new ArrayList();
        // one option per pending title
        for (int i = 0; i < ActivitySettingsNew.pendingTitles.length; i++) {
            MultiOptionSetting createOption = createOption(activitySettingsNew);
            // Set after createOption returns, so the option's entry was built with index 0; e.g.
            // pendingTitles {"Low", "High"} gives two options with index 5, titled Low and High.
            createOption.selectedIndex = this.itemCount;
            createOption.customTitle = ActivitySettingsNew.pendingTitles[i];
            arrayList.add(createOption);
        }
        return arrayList;
    }

    public abstract MultiOptionSetting createOption(ActivitySettingsNew activitySettingsNew);
}
