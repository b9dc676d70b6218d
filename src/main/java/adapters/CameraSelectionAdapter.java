package adapters;

import java.util.ArrayList;
import java.util.List;

import model.AccountInfo;

/**
 * Selection list whose rows report to a listener (MultiActionClickListener kind 2: a row tagged
 * with its position; ClickDispatcher kind 2: a row tagged with an ItemHolder).
 */
public class CameraSelectionAdapter {

    public static final int DEFAULT_VALUE = 0;

    public final List<AccountInfo> items = new ArrayList<>();
    public SelectionListener listener;

    public interface SelectionListener {
        void onSelected(AccountInfo item);

        void onSelectionChanged();
    }

    /** Tag of a row: its position in items. */
    public static class ItemHolder {
        public int position;
    }
}
