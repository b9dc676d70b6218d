/*
 * Lists the UI updates InstallTypePresenter drives during the hello handshake and network scan.
 */
package app.install2;

import app.mvp.ViewContract;

public interface InstallTypeView extends ViewContract {

	void showScanningNetwork();

	void hideRecorderButtons();

	void showOnvifStatus();

	void showConnectionError();

	void showRecorderButtons();

	void showCheckingCloudAdapter();
}
