/*
 * Sets the install-type status text on the UI thread, chosen by page.
 */
package app.install2;

import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public final class InstallTypeTextTask implements Runnable {

	public final int page;
	public final InstallTypeScreen owner;

	public InstallTypeTextTask(final InstallTypeScreen owner, final int page) {
		this.page = page;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch (this.page) {
			// Page 0 shows the translated scanning message; any other value falls through to the
			// fixed English cloud-adapter check text.
			case 0:
				((TextView) ((InstallTypeViewFactory) this.owner.view).rootView.findViewById(R.id.installTypeText)).setText(this.owner.getStringSafe(R.string.na_scan_network));
				break;
			case 1:
			default:
				((TextView) ((InstallTypeViewFactory) this.owner.view).rootView.findViewById(R.id.installTypeText)).setText("Checking cloud adapter connection...");
				break;
		}
	}
}
