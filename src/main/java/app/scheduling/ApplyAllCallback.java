/*
 * Handles the server reply to an apply-all schedule request for a ScheduleRepository. On success
 * it asks the owner's view to refresh its schedules. On failure it shows a fixed translated
 * message, not the error text it was passed.
 */
package app.scheduling;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import org.json.JSONObject;

import app.pelvilor.util.PelvilorUtils;
import app.schedule.request.RequestCallback;

public final class ApplyAllCallback implements RequestCallback<JSONObject> {

    public final ScheduleRepository owner;

    public ApplyAllCallback(ScheduleRepository owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(JSONObject object) {
        // Refresh the schedules
        owner.listener.refreshSchedules();
    }

    @Override
    public final void onFailure(String params) {
        owner.listener.showError(PelvilorUtils.getTranslatedString(PelvilorApplication
                .appContext, R.string.unable_to_apply_all));
    }
}
