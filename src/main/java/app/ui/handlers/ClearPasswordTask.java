/*
 * Runnable that clears the current, new and repeat password fields of an ActivityResetPassword; it
 * touches views, so it runs on the UI thread.
 */
package app.ui.handlers;

import com.pelvilor.manythingviewer.Activities.ActivityResetPassword;

public final class ClearPasswordTask implements Runnable {
    public final ActivityResetPassword password;

    public ClearPasswordTask(ActivityResetPassword password) {
        this.password = password;
    }

    @Override
    public void run() {
        password.currentPasswordInput.setText("");
        password.newPasswordInput.setText("");
        password.repeatPasswordInput.setText("");
    }
}
