/*
 * Shows or hides the recorder and no-recorder buttons together on the UI thread; the ONVIF button
 * is left as it is.
 */
package app.install2;

import android.view.View;

import com.pelvilor.manythingviewer.R;

public final class RecorderButtonsTask implements Runnable {

	public final int page;
	public final InstallTypeScreen owner;

	public RecorderButtonsTask(final InstallTypeScreen owner, final int page) {
		this.page = page;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch (this.page) {
			// Page 0 makes both visible; any other value sets GONE, which also frees their layout
			// space.
			case 0:
				((InstallTypeViewFactory) this.owner.view).rootView.findViewById(R.id.recorderButton).setVisibility(View.VISIBLE);
				((InstallTypeViewFactory) this.owner.view).rootView.findViewById(R.id.noRecorderButton).setVisibility(View.VISIBLE);
				break;
			case 1:
			default:
				((InstallTypeViewFactory) this.owner.view).rootView.findViewById(R.id.recorderButton).setVisibility(View.GONE);
				((InstallTypeViewFactory) this.owner.view).rootView.findViewById(R.id.noRecorderButton).setVisibility(View.GONE);
				break;
		}
	}
}
