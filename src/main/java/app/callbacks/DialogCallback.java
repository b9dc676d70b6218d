package app.callbacks;

import app.callback.IotCallback;
import app.dialog2.MessageDialogFragment;

/**
 * The callback handed to information dialogs that only need to be closed, and to shadow
 * publishes whose delivery status is not acted on; kind names the caller. Kind 15: the
 * "not activated" dialog of the discovery screen. Kind 16: the discover request published by
 * DiscoverController. Kind 17: the device details dialog of the camera list. Kind 18: the
 * "log in required" dialog of NetworkAgnosticActivity. Kind 22: a channel deselect published by
 * ChannelViewHolder. Kind 25: the camera limit dialog of the channel list. Kind 26: the
 * disable-encryption request published by EncryptionDisableListener. None of them acts on the result: the
 * dialog closes itself.
 */
public final class DialogCallback implements MessageDialogFragment.DialogResultListener, IotCallback {
    public final int kind;

    public DialogCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(int resultCode, MessageDialogFragment fragment) {
    }

    @Override
    public final void onStatus(int status) {
    }
}
