package app.unlink;

import app.mvp.ViewContract;

/**
 * Outcomes the unlink presenter can report to its view.
 */
public interface UnlinkView extends ViewContract {
    void showDifferentAccountError();

    void showUnlinkSuccess();

    void showNotFoundError();

    void showUnlinkError();
}
