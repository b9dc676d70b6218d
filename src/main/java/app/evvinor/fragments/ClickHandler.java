/*
 * One OnClickListener class shared by several screens. The constructor stores an action number and
 * a target object, and onClick casts the target to the type that action expects and runs it. Each
 * branch returns right after its work, so only one action runs per click. A target that does not
 * match its action fails with ClassCastException when clicked, not when the listener is
 * constructed.
 */
package app.evvinor.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import app.core2.AnalyticsLogger;
import app.dialog2.MessageDialogFragment;
import app.schedule.dialog.DeleteScheduleDialog;
import app.schedule.dialog.TriggerSettingsDialog;

import com.pelvilor.manythingviewer.Activities.Scheduling.DayAdapter;
import com.pelvilor.manythingviewer.Activities.Scheduling.DaySelectorActivity;
import com.pelvilor.manythingviewer.R;

import java.util.HashSet;

/**
 * Shared click listener. {@link #ordinal} selects the action:
 *
 * <ul>
 *   <li><b>0</b> — Checks the DVR fields and starts a {@link HikvisionConnectThread}.</li>
 *   <li><b>1</b> — Notifies the compatible cameras listener.</li>
 *   <li><b>2</b> — Notifies the install prompt listener.</li>
 *   <li><b>3</b> — Notifies the cloud ID done listener.</li>
 *   <li><b>4</b> — Notifies the retry listener.</li>
 *   <li><b>5</b> — Resets and plays the intro video.</li>
 *   <li><b>6</b> — Returns the selected days from the day selector.</li>
 *   <li><b>7</b> — Dismisses {@code TriggerSettingsDialog}.</li>
 *   <li><b>8</b> — Dismisses {@code DeleteScheduleDialog}.</li>
 *   <li><b>Default</b> — Reports result 0 of a {@code MessageDialogFragment}.</li>
 * </ul>
 */
public final class ClickHandler implements android.view.View.OnClickListener {

    public final int ordinal;
    /**
     * Target of the action; its runtime type must match the cast in the branch that ordinal
     * selects.
     */
    public final Object data;

    public ClickHandler(int i, Object obj) {
        ordinal = i;
        data = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (ordinal) {
            case 0:
                {
                    AddDvrViaIpFragment fragment = (AddDvrViaIpFragment) data;
                    AnalyticsLogger.logButtonClick("add_ca_add_ip_install_b");
                    // While the label shows the connecting string an attempt is already running,
                    // so repeat taps do nothing. The comparison is against the localized string.
                    if (!fragment.subscriberButtonText.getText().toString().equals(fragment.getStringSafe(R.string.connecting___))) {
                        String ipAddress = fragment.ipAddressField.getText().toString();
                        String port = fragment.portField.getText().toString();
                        String username = fragment.usernameField.getText().toString();
                        String password = fragment.passwordField.getText().toString();
                        // All four fields must be non-empty; HikvisionConnectThread checks that the
                        // port is numeric.
                        if (ipAddress.length() >= 1 && port.length() >= 1 && username.length() >= 1 && password.length() >= 1) {
                            // Set before the thread starts, so a second tap during the attempt
                            // fails the check above.
                            fragment.subscriberButtonText.setText(fragment.getStringSafe(R.string.connecting___));
                            // Arguments go in the order IP, username, password, port, matching the
                            // thread's constructor.
                            new HikvisionConnectThread(fragment, ipAddress, username, password, port).start();
                        } else {
                            AnalyticsLogger.logPopupView("add_ca_add_ip_complete_fields_p");
                            fragment.showToast(fragment.getStringSafe(R.string.please_complete_all_fields));
                        }
                    }
                    return;
                }
            case 1:
                ((CompatibleCamerasFragment) data).listener.onCompatibleCamerasContinue();
                return;
            case 2:
                ((RecorderPromptFragment) data).listener.onRecorderYes();
                return;
            case 3:
                ((MelroTroFragment) data).cloudIdDoneListener.onCloudIdEntryRequested();
                return;
            case 4:
                ((InstallationErrorFragment) data).retryListener.onRetryRequested();
                return;
            case 5:
                {
                    IntroVideoFragment fragment = (IntroVideoFragment) data;
                    // showIntro stops playback and clears the URI first, so playVideo sees
                    // position 0, sets the URI again and plays from the start.
                    fragment.showIntro();
                    fragment.playVideo();
                    return;
                }
            case 6:
                {
                    DaySelectorActivity activity = (DaySelectorActivity) data;
                    // Collects the positions of checked rows: rows 0 and 2 checked give {0, 2},
                    // and no rows checked gives an empty set.
                    HashSet set = new HashSet<>();
                    for (int i = 0; i < activity.listView.getAdapter().getCount(); i++) {
                        if (((DayAdapter.DayItem) activity.listView.getAdapter().getItem(i)).checked) {
                            set.add(i);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("listKey", set);
                    // -1 is Activity.RESULT_OK, so the caller receives the set as a serializable
                    // extra under "listKey".
                    activity.setResult(-1, intent);
                    activity.finish();
                    return;
                }
            case 7:
                {
                    DialogFragment fragment = (TriggerSettingsDialog) data;
                    fragment.dismiss();
                    return;
                }
            case 8:
                {
                    DialogFragment fragment = (DeleteScheduleDialog) data;
                    fragment.dismiss();
                    return;
                }
            default:
                {
                    MessageDialogFragment dialog = (MessageDialogFragment) data;
                    // Sends result code 0 and the dialog itself to the dialog's factory; this
                    // branch also runs for any ordinal outside 0 to 8.
                    dialog.factory.onResult(0, dialog);
                    return;
                }
        }
    }
}
