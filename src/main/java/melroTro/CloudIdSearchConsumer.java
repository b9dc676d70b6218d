/*
 * Handles the cloud id request by kind.
 */
package melroTro;

import io.reactivex.functions.Consumer;

public final class CloudIdSearchConsumer implements Consumer {
    public final int kind;
    public final MelroTroPresenter presenter;

    public CloudIdSearchConsumer(MelroTroPresenter melroTroPresenter, int i) {
        this.presenter = melroTroPresenter;
        this.kind = i;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                // Kind 0 runs when the first link request is subscribed. The progress dialog is
                // stored in linkResult so that the response handlers can dismiss it later.
                this.presenter.linkResult.value = ((MelroTroView) this.presenter.view).showProgressDialog();
                return;
            // Any other kind treats obj as the request's Throwable and shows it through showError
            // with code -1.
            default:
                this.presenter.view.showError(-1, ((Throwable) obj).toString());
                return;
        }
    }
}
