package app.core;

import android.util.Log;

import app.dialog2.MessageDialogFragment;
import io.reactivex.functions.Consumer;
import omrecorder.AudioChunk;
import omrecorder.PullTransport;

/**
 * Index selects the branch: 23 is the talkback recorder's chunk listener, 25 the error handler of the event
 * data request, and the dialog ids (24, 28, 29) close their message dialog.
 */
public final class ShareErrorCallback implements MessageDialogFragment.DialogResultListener,
        PullTransport.OnAudioChunkPulledListener, Consumer<Throwable> {
    public final int index;

    public ShareErrorCallback(int index) {
        this.index = index;
    }

    @Override
    public final void onResult(int which, MessageDialogFragment dialog) {
        // Every dialog branch only dismisses.
        dialog.dismiss();
    }

    @Override
    public final void onAudioChunkPulled(AudioChunk audioChunk) {
        // The WAV writer stores each chunk; the recorder has nothing else to do per chunk.
    }

    @Override
    public final void accept(Throwable error) {
        Log.e("ShareErrorCallback", "request " + index + " failed", error);
    }
}
