package app.scheduling;

/**
 * The schedule lists of a camera; the ordinal is the "categoryFilterKey" extra and toString is the
 * type stored on each ScheduleEvent.
 */
public enum FilterCategory {
    CATEGORY_FILTER_CAMERA("r"),
    CATEGORY_FILTER_ALERTS("alerts"),
    CATEGORY_FILTER_TRIGGER_TYPE("trigger_type"),
    CATEGORY_FILTER_ALARM("alarm");

    public final String type;

    FilterCategory(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
