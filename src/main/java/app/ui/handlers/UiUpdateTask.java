/*
 * One Runnable class carries several unrelated UI updates, and mode selects which one runs. The
 * target is held as a plain Object and cast to the type that mode expects, so a mode paired with
 * the wrong object throws ClassCastException when it runs. A mode outside 0 to 4 falls through to
 * the add-DVR update.
 */
package app.ui.handlers;

import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.evvinor.fragments.CameraSelectFragment;
import app.evvinor.fragments.InstallationProgressFragment;
import app.core2.AccountManager;
import app.dvr.setup.AddDvrFragment;
import app.dvr.setup.AddDvrLayoutFactory;
import app.rules.AlertRulesFragment;
import app.rules.ScheduleData;
import app.rules.ScheduleViewHolder;
import app.tasks.DialogUpdateTask;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityWebScreens;
import com.pelvilor.manythingviewer.R;

import org.json.JSONObject;

/**
 * Runnable for one-shot UI updates posted to the main thread; the mode picks the screen and
 * the update that is run.
 */
public final class UiUpdateTask implements Runnable {

    public final int mode;
    /**
     * This is typed Object because each mode targets a different activity or fragment type.
     */
    public final Object activity;

    public UiUpdateTask(int mode, Object activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
        case 0:
            ((ImageView) ((ActivityCoverFlowStream) activity).findViewById(R.id.calendar)).setImageResource(R.drawable.calendar_clear);

            break;
        // Runs the page's window.mobileAppLogin with the stored email and password. For example,
        // an email containing a quote, a"b, is passed as "a\"b".
        case 1:
            // credentials are quoted so that they stay string literals in the script
            ((ActivityWebScreens) activity).webView.loadUrl("javascript:(function() { window.mobileAppLogin(" + JSONObject.quote(AccountManager.instance.email) + "," + JSONObject.quote(AccountManager.instance.password) + ")})()");

            break;
        case 2:
        {

        // Refreshes the schedule list's adapter first, then picks a dialog task based on the list
        // size. An empty list posts DialogUpdateTask mode 6, and one or more items post mode 4.
        // Both are posted only when the view holder's updateCallback is set.
        AlertRulesFragment fragment = (AlertRulesFragment) activity;
        ((BaseAdapter) ((ListView) ((ScheduleViewHolder) fragment.viewHolder).rootView
                .findViewById(R.id.listView)).getAdapter()).notifyDataSetChanged();
        ScheduleData scheduleDataList = (ScheduleData) fragment.scheduleData;
        if (scheduleDataList.items.size() < 1) {
            if (((ScheduleViewHolder) fragment.viewHolder).updateCallback != null) {
                fragment.getHostActivity().runOnUiThread(new DialogUpdateTask(6, fragment));
            }
        } else {
            if (((ScheduleViewHolder) fragment.viewHolder).updateCallback != null) {
                fragment.getHostActivity().runOnUiThread(new DialogUpdateTask(4, fragment));
            }
        }

        }

        break;
        case 3:
            ((InstallationProgressFragment) activity).progressText.setText(((InstallationProgressFragment) activity).getStringSafe(R.string.cameras_ready_to_view_please_ensure_network));

            break;
        case 4:
            ((CameraSelectFragment) activity).cameraAdapter.refresh();

            break;
        // Any mode other than 0 to 4, including negative values, sets the add-DVR button text to
        // the "continue" string.
        default:
            ((TextView) ((AddDvrLayoutFactory) ((AddDvrFragment) activity).view).rootView.findViewById(R.id.subscriberButtonText)).setText(((AddDvrFragment) activity).getStringSafe(R.string._continue));

            break;

        }

    }
}
