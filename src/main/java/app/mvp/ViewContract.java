package app.mvp;

/**
 * Marker for the view side a presenter drives; each screen's view interface extends it.
 */
public interface ViewContract {
}
