/*
 * Shows a MessageDialogFragment built by hand, with a "type" argument of 1, the stored text under
 * "msg" and no title.
 */
package app.ui.handlers;

import android.os.Bundle;

import app.dialog2.MessageDialogFragment;

public final class MessageDialogRunnable implements Runnable {
    public final BasePresenterFragment owner;
    public final String message;
    public final int type = 1;

    public MessageDialogRunnable(BasePresenterFragment basePresenterFragment, String str) {
        this.owner = basePresenterFragment;
        this.message = str;
    }

    public void run() {
        String str = this.message;
        int i = this.type;
        BasePresenterFragment basePresenterFragment = this.owner;
        basePresenterFragment.getClass();
        try {
            // Exceptions from building or showing the dialog are swallowed, and the dialog is then
            // simply not shown.
            MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            bundle.putString("msg", str);
            messageDialogFragment.setArguments(bundle);
            // The fragment is stored in owner.dialog before show, so the field stays assigned even
            // if show throws.
            basePresenterFragment.dialog = messageDialogFragment;
            messageDialogFragment.show(basePresenterFragment.getFragmentManager(), "dialog");
        } catch (Exception unused) {
        }
    }
}
