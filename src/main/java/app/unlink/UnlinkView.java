/*
 * Contract the unlink presenter uses to show outcome dialogs and to create the step dialog and
 * show it later.
 */
package app.unlink;

import app.dialog2.MessageDialogFragment;
import app.mvp.ViewContract;

public interface UnlinkView extends ViewContract {
    void showDifferentAccountError();

    void showUnlinkSuccess();

    void showNotFoundError();

    void showUnlinkError();

    MessageDialogFragment createStep();

    void showStep(MessageDialogFragment dialog);
}
