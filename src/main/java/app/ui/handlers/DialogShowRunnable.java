/*
 * Shows a MessageDialogFragment of type 1 with the stored title and message on the owner
 * fragment's fragment manager, under the tag "dialog". The new fragment is assigned to
 * owner.dialog before show is called, so if show throws, the swallowed exception leaves that field
 * pointing at a dialog that was never shown.
 */
package app.ui.handlers;

import app.dialog2.MessageDialogFragment;

public final class DialogShowRunnable implements Runnable {
    public final BasePresenterFragment owner;
    public final String title;
    public final String message;
    public final int type = 1;

    public DialogShowRunnable(BasePresenterFragment basePresenterFragment, String str, String str2) {
        this.owner = basePresenterFragment;
        this.title = str;
        this.message = str2;
    }

    public void run() {
        String str = this.title;
        String str2 = this.message;
        int i = this.type;
        BasePresenterFragment basePresenterFragment = this.owner;
        basePresenterFragment.getClass();
        try {
            (basePresenterFragment.dialog = MessageDialogFragment.newInstance(i, str, str2)).show(basePresenterFragment.getFragmentManager(), "dialog");
        } catch (Exception unused) {
        }
    }
}
