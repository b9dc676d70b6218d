/*
 * Reports a failed request to the user by passing the Throwable's text to the presenter view's
 * showError with code -1.
 */
package melroTro;

import io.reactivex.functions.Consumer;

public final class ErrorConsumer implements Consumer {
    /**
     * Selects the branch in accept: startSearch creates kind 0 and the platform request in
     * handleLinkResponse creates kind 1.
     */
    public final int kind;
    public final MelroTroPresenter presenter;

    public ErrorConsumer(MelroTroPresenter melroTroPresenter, int i) {
        this.presenter = melroTroPresenter;
        this.kind = i;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                ((MelroTroView) this.presenter.view).showError(-1, ((Throwable) obj).toString());
                return;
            default:
                ((MelroTroView) this.presenter.view).showError(-1, ((Throwable) obj).toString());
                return;
        }
    }
}
