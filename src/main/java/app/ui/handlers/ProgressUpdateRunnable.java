/*
 * Applies one progress update to an installation fragment, or shows a message dialog, on whichever
 * thread runs it; the type given at construction selects which. Type 0 shows a
 * MessageDialogFragment. Any other type treats the owner as an InstallProgressFragment and moves
 * its progress bar, switching the screen to a finished, failed or uninstalled state for the values
 * 100, -1 and -2. The constructor takes the progress value before the type.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Classes.license.LicenseChecker;
import com.pelvilor.manythingviewer.R;

import java.util.Iterator;

import app.core2.AccountManager;
import app.dialog2.MessageDialogFragment;
import app.evvinor.fragments.ClickDispatcher;
import app.install.InstallProgressFragment;
import app.install.InstallProgressPresenter;
import app.install.ProgressScreenView;

public final class ProgressUpdateRunnable implements Runnable {
    public final int type;
    public final BasePresenterFragment owner;
    public final int progress;

    public ProgressUpdateRunnable(BasePresenterFragment basePresenterFragment, int i, int type) {
        this.type = type;
        this.owner = basePresenterFragment;
        this.progress = i;
    }

    @Override
    public final void run() {
        int type = this.type;
        BasePresenterFragment basePresenterFragment = this.owner;
        int i = this.progress;
        switch (type) {
            // For type 0 the progress value itself becomes the dialog's "type" argument and no
            // message is set; the fragment goes into owner.dialog before show, and exceptions are
            // swallowed.
            case 0:
                basePresenterFragment.getClass();
                try {
                    MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", i);
                    messageDialogFragment.setArguments(bundle);
                    basePresenterFragment.dialog = messageDialogFragment;
                    messageDialogFragment.show(basePresenterFragment.getFragmentManager(), "dialog");
                } catch (Exception unused) {
                }
                break;
            default:
                // Any non-zero type needs an InstallProgressFragment owner, or the cast throws
                // ClassCastException.
                InstallProgressFragment installProgressFragment = (InstallProgressFragment) basePresenterFragment;
                // The bar is set for every value, including the negative codes, before the special
                // cases below; values other than 100, -1 and -2 change nothing else.
                installProgressFragment.progressBar.setProgress(i);
                ClickDispatcher clickDispatcher = installProgressFragment.cameraListener;
                // 100 means finished: the hint and progress views go away, the continue button
                // appears wired to cameraListener, and a defaults warning is chosen from the
                // account's license info.
                if (i == 100) {
                    installProgressFragment.hideHint();
                    installProgressFragment.statusText.setText(installProgressFragment.getString(R.string.install_complete));
                    installProgressFragment.progressText.setVisibility(8);
                    installProgressFragment.progressBar.setVisibility(8);
                    installProgressFragment.progressBarSmall.setVisibility(8);
                    installProgressFragment.continueButtonHolder.setVisibility(0);
                    installProgressFragment.continueButtonHolder.setOnClickListener(clickDispatcher);
                    AccountManager accountManager = AccountManager.instance;
                    if (LicenseChecker.isSingleCameraOnly(accountManager.licenseInfo)) {
                        // The note names the last quality key of the license
                        Iterator<String> iterator = accountManager.licenseInfo.getPurchased().keySet().iterator();
                        // lastKey starts empty, so an empty purchased map still formats a note.
                        // With keys iterated as 2MP then 4MP it ends as 4MP, and "4" goes into the
                        // note.
                        String lastKey = "";
                        while (iterator.hasNext()) {
                            lastKey = iterator.next();
                        }
                        ((ProgressScreenView) installProgressFragment.view).showDefaultSettingsWarning(String.format(installProgressFragment.getStringSafe(R.string.note_videoloft_overrides_settings), lastKey.replaceAll("MP", "")));
                    } else {
                        // Otherwise, fewer than two purchased entries selects the recording-mode
                        // note, a license with only one mode selects the resolution note, and
                        // anything else gets the general defaults note.
                        if (accountManager.licenseInfo.getPurchased().size() < 2) {
                            ((ProgressScreenView) installProgressFragment.view).showDefaultSettingsWarning(installProgressFragment.getStringSafe(R.string.recording_mode_default_new_cameras));
                        } else if (LicenseChecker.hasOnlyOneMode(accountManager.licenseInfo)) {
                            ((ProgressScreenView) installProgressFragment.view).showDefaultSettingsWarning(installProgressFragment.getStringSafe(R.string.resolution_default_for_new_cameras));
                        } else {
                            ((ProgressScreenView) installProgressFragment.view).showDefaultSettingsWarning(installProgressFragment.getStringSafe(R.string.default_settings_for_new_cameras));
                        }
                    }
                } else if (i == -1) {
                    // -1 means the install failed: the continue button is relabelled Back and
                    // wired to installListener, and an "adapter_no_connection" analytics event is
                    // logged.
                    installProgressFragment.hideHint();
                    ((TextView) installProgressFragment.continueButtonHolder.findViewById(R.id.continueButtonText)).setText(installProgressFragment.getString(R.string.back));
                    installProgressFragment.statusText.setText(installProgressFragment.getString(R.string.install_error));
                    installProgressFragment.progressBarSmall.setVisibility(4);
                    installProgressFragment.continueButtonHolder.setVisibility(0);
                    installProgressFragment.continueButtonHolder.setOnClickListener(installProgressFragment.installListener);
                    ((InstallProgressPresenter) installProgressFragment.presenter).getAnalytics().logEvent("adapter_no_connection");
                } else if (i == -2) {
                    // -2 means the uninstall finished; 4 is View.INVISIBLE, so both bars keep
                    // their layout space while hidden, and continue is wired to cameraListener.
                    installProgressFragment.hideHint();
                    installProgressFragment.statusText.setText(installProgressFragment.getStringSafe(R.string.uninstall_complete));
                    installProgressFragment.progressBarSmall.setVisibility(4);
                    installProgressFragment.progressBar.setVisibility(4);
                    installProgressFragment.continueButtonHolder.setVisibility(0);
                    installProgressFragment.continueButtonHolder.setOnClickListener(clickDispatcher);
                }
                break;
        }
    }
}
