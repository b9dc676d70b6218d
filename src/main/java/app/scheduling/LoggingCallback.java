/*
 * A request callback for calls whose success needs no local change. Success is ignored, and only a
 * failure reaches the editor's view as an error message.
 */
package app.scheduling;

import org.json.JSONObject;

import app.schedule.request.RequestCallback;

public final class LoggingCallback implements RequestCallback<JSONObject> {

    public final ScheduleEditor owner;

    public LoggingCallback(ScheduleEditor owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(JSONObject object) {
        // Nothing to do on success
    }

    @Override
    public final void onFailure(String params) {
        owner.listener.showError(params);
    }
}
