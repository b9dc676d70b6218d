/*
 * Routes a click to one of nine actions chosen by the kind code fixed at construction, and casts
 * the stored target to the type that action expects. Kinds 0 through 7 each serve one screen, for
 * example clearing cover-flow selections, starting a discovery thread from typed credentials,
 * showing a static-IP info prompt or starting a cloud ID search. Any other kind reports result 1
 * to a message dialog's factory. The handler holds only the kind and target pair, so a kind paired
 * with the wrong target type throws ClassCastException on the first click.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.EditText;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.R;

import app.core2.AnalyticsLogger;
import app.evvinor.fragments.AddOnvifViaIpFragment;
import app.evvinor.fragments.OnvifDiscoverThread;
import app.evvinor.fragments.InstallTypeFragment;
import app.evvinor.fragments.RecorderPromptFragment;
import app.dvr.setup.AddDvrFragment;
import ui.wrongaccount.WrongAccountFragment;
import app.galsaria.CloudIdNotFoundFragment;
import app.galsaria.CloudIdSearchPresenter;
import app.dialog2.MessageDialogFragment;
import app.mvp.SettingsPresenter;
import app.adapters.ScheduleListener;
import app.rules.ScheduleViewHolder;

/**
 * ButtonClickHandler - Dispatcher for button click events, selected by {@code kind}.
 */
public final class ButtonClickHandler implements View.OnClickListener {

    /**
     * Selects the branch in onClick; any value outside 0 to 7 falls to the default branch.
     */
    public final int kind;
    /**
     * Object the branch acts on; its runtime type must match the cast used by the branch for kind.
     */
    public final Object target;
    public ButtonClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                ActivityCoverFlowStream stream = (ActivityCoverFlowStream) target;
                AnalyticsLogger.logButtonClick("britetor_cancel_b");
                stream.clearSelections();
                // The event list is shown again only when the britetor container is visible at
                // click time; otherwise clearing the selections is the whole effect.
                if (stream.britetorContainer.getVisibility() == View.VISIBLE) {
                    stream.showEventList();
                }
                return;
            }
            case 1: {
                ((ScheduleListener) ((ScheduleViewHolder)target).listener).onScheduleClicked();
                return;
            }
            case 2: {
                AddOnvifViaIpFragment fragment = (AddOnvifViaIpFragment) target;
                AnalyticsLogger.logButtonClick("add_ca_add_ip_install_b");
                // Ignore clicks while a connection attempt is running
                if (!fragment.subscriberButtonText.getText().toString().equals(fragment.getStringSafe(R.string.connecting___))) {
                    String ipAddress = fragment.ipAddressField.getText().toString();
                    String username = fragment.usernameField.getText().toString();
                    String password = fragment.passwordField.getText().toString();
                    // All three fields must be non-empty; for example an IP and username with a
                    // blank password take the else branch and show the complete-all-fields error
                    // instead of connecting.
                    if (ipAddress.length() >= 1 && username.length() >= 1 && password.length() >= 1) {
                        // Setting the label to the connecting text before the thread starts is
                        // what makes the check above reject further clicks until the label changes
                        // again.
                        fragment.subscriberButtonText.setText(fragment.getStringSafe(R.string.connecting___));
                        // Discovery runs on its own thread, which receives the fragment along with
                        // the three typed values.
                        new OnvifDiscoverThread(fragment, ipAddress, username, password).start();
                    } else {
                        AnalyticsLogger.logPopupView("add_ca_add_ip_complete_fields_p");
                        fragment.reportError("", fragment.getStringSafe(R.string.please_complete_all_fields), 1, null);
                    }
                }
                return;
            }
            case 3: {
                ((RecorderPromptFragment)target).listener.onRecorderNo();
                return;
            }
            case 4: {
                ((InstallTypeFragment)target).listener.onRecorderSelected();
                return;
            }
            case 5: {
                BasePresenterFragment fragment = (AddDvrFragment) target;
                // Opens a prompt titled with the IP address string that explains the address must
                // be static, and logs the click after the prompt is opened.
                fragment.openRequest(fragment.getStringSafe(R.string.ip_address),
                        fragment.getStringSafe(R.string.ip_address_must_be_static), 1, null);
                AnalyticsLogger.logButtonClick("add_ca_add_ip_info_b");
                return;
            }
            case 6: {
                BasePresenterFragment fragment = (WrongAccountFragment) target;
                ((SettingsPresenter) fragment.callbacks).showSettingsScreen();
                return;
            }
            case 7: {
                CloudIdNotFoundFragment fragment = (CloudIdNotFoundFragment) target;
                ((CloudIdSearchPresenter) fragment.presenter).startSearch(
                        ((EditText) fragment.getView().findViewById(R.id.melroTro)).getText().toString().trim());
                return;
            }
            default: {
                MessageDialogFragment fragment = (MessageDialogFragment) target;
                // Every kind not listed above lands here and reports result code 1, together with
                // the dialog itself, to the dialog's factory.
                fragment.factory.onResult(1, fragment);
                return;
            }
        }
    }
}
