package app.rules;

import java.util.ArrayList;

/**
 * The alert rules shown by AlertRulesFragment; UiUpdateTask mode 2 picks its follow-up task by
 * whether the list is empty.
 */
public final class ScheduleData {

    public final ArrayList<AlertRule> items = new ArrayList<>();
}
