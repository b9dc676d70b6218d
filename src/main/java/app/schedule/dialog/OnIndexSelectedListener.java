/*
 * Callback through which an implementer receives a chosen int index.
 */
package app.schedule.dialog;

public interface OnIndexSelectedListener {
    void onIndexSelected(int index);
}
