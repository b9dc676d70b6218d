package app.schedule;

/**
 * A schedule change in flight: the schedule as it was before the change (original) and the
 * callback that puts it back when the change fails (DownloadSuccessCallback type 15 calls
 * callback.revert(original) on any error).
 */
public final class ScheduleData {

    public final RevertCallback callback;
    public final Object original;

    public ScheduleData(RevertCallback callback, Object original) {
        this.callback = callback;
        this.original = original;
    }

    public interface RevertCallback {
        void revert(Object original);
    }
}
