package callbacks;

import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.R;

import app.dvr.setup.AddDvrFragment;
import app.dvr.setup.AddDvrLayoutFactory;

/**
 * A UI update posted from a background thread; kind picks the screen. Kind 8: a camera's new
 * event on ActivityDeviceList, whose cells are redrawn. Kinds 4 and 9: the trimmed username and
 * password written back into AddDvrFragment's fields.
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
            case 4:
                ((TextView) ((AddDvrLayoutFactory) ((AddDvrFragment) this.target).view).rootView.findViewById(R.id.usernameEditText)).setText((String) this.value);
                return;
            case 9:
                ((TextView) ((AddDvrLayoutFactory) ((AddDvrFragment) this.target).view).rootView.findViewById(R.id.passwordEditText)).setText((String) this.value);
                return;
            case 8:
            default:
                ((ActivityDeviceList) this.target).deviceAdapter.notifyDataSetChanged();
                return;
        }
    }
}
