package app.dispatch;

import android.view.View;

import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.TalkbackRecordingListener;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.R;

/**
 * UI-thread step selected by {@code kind}.
 */
public final class SwitchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public SwitchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5: {
                // A push-to-talk recording has finished: the progress loop stops, and the prompt reads
                // "transmitting" (presses are ignored while it does) until the upload resets it.
                ActivityCoverFlowStream stream = ((TalkbackRecordingListener) target).stream;
                stream.isLoading = false;
                stream.talkProgressBar.setVisibility(View.GONE);
                stream.pressButtonText.setText(PelvilorUtils.getTranslatedString(stream, R.string.transmitting___));
                stream.pressButtonText.setVisibility(View.VISIBLE);
                return;
            }
            default:
                return;
        }
    }
}
