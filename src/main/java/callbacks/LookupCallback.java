package callbacks;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;

/**
 * A UI update posted from a background thread; kind picks the screen. Kind 8: a camera's new
 * event on ActivityDeviceList, whose cells are redrawn.
 */
public final class LookupCallback implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public LookupCallback(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 8:
            default:
                ((ActivityDeviceList) this.target).deviceAdapter.notifyDataSetChanged();
                return;
        }
    }
}
