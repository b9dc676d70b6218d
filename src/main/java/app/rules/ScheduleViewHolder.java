package app.rules;

import android.view.View;

/**
 * Views of the alert rules list: the inflated root (holding R.id.listView), the listener its
 * schedule button reports to (ButtonClickHandler kind 1) and the callback that is told about list
 * updates (UiUpdateTask mode 2 posts its follow-up task only when this is set).
 */
public final class ScheduleViewHolder {

    public View rootView;
    public Object listener;
    public Object updateCallback;
}
