/*
 * Receives setup progress as a float and status text.
 */
package app.setup;

public interface SetupView {

    void setProgress(float value);

    void setStatus(String text);
}
