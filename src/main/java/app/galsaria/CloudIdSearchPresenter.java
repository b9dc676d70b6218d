/*
 * Ties a CloudIdSearchView to a PresenterHost; the not-found fragment reads the device name from
 * it.
 */
package app.galsaria;

import melroTro.MelroTroPresenter;

import app.mvp.PresenterHost;

public final class CloudIdSearchPresenter extends MelroTroPresenter {
    /**
     * Adds no behaviour beyond MelroTroPresenter.
     */
    public CloudIdSearchPresenter(CloudIdSearchView melroTroView, PresenterHost presenterHost) {
        super(melroTroView, presenterHost);
    }
}
