/*
 * Types the view that CloudIdSearchPresenter accepts, adding nothing to MelroTroView.
 */
package app.galsaria;

import melroTro.MelroTroView;

public interface CloudIdSearchView extends MelroTroView {}
