package app.rules;

import android.app.Activity;

import app.ui.handlers.BasePresenterFragment;

/**
 * Alert rules list screen, as far as UiUpdateTask mode 2 uses it: its view holder, its rule list
 * and the activity hosting it.
 */
public class AlertRulesFragment extends BasePresenterFragment {

    public Object viewHolder;
    public Object scheduleData = new ScheduleData();
    public final java.util.ArrayList ruleList = new java.util.ArrayList();
    public app.core2.CameraDevice device;

    public final Activity getHostActivity() {
        return getActivity();
    }
}
