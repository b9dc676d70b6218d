/*
 * Fragment for choosing the installation type: it wires three option buttons and the header,
 * creates InstallTypePresenter and InstallTypeViewFactory, and implements the view contract. Each
 * contract method posts a task through runOnUiThread, so the presenter can call it from any
 * thread. The tasks reach the inflated root through the view factory.
 */
package app.install2;

import app.core.ConverterUtils;

import android.view.View;
import android.widget.TextView;


import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.evvinor.fragments.ClickDispatcher;

import app.tasks.DialogUpdateTask;

import app.pelvilor.util.PelvilorUtils;

import app.mvp.SettingsPresenter;

import app.header.HeaderBar;

import app.mvp.Presenter;

import app.mvp.ViewBase;

import app.ui.handlers.BasePresenterFragment;
import app.ui.handlers.MultiActionClickListener;

public class InstallTypeScreen extends BasePresenterFragment implements InstallTypeView {

	public static final int DEFAULT_STATE;
	public final ClickDispatcher recorderClickListener = new ClickDispatcher(8, this);
	public final MultiActionClickListener noRecorderClickListener = new MultiActionClickListener(10, this);
	public final app.ui.handlers.ClickDispatcher onvifClickListener = new app.ui.handlers.ClickDispatcher(9, this);

	static {
		DEFAULT_STATE = 0;
	}

	@Override
	public final void showScanningNetwork() {
		this.getActivity().runOnUiThread(new InstallTypeTextTask(this, 0));
	}

	@Override
	public final void hideRecorderButtons() {
		this.getActivity().runOnUiThread(new RecorderButtonsTask(this, 1));
	}

	@Override
	public final void showOnvifStatus() {
		this.getActivity().runOnUiThread(new DialogUpdateTask(9, this));
	}

	@Override
	public final void showConnectionError() {
		this.getActivity().runOnUiThread(new DialogUpdateTask(13, this));
	}

	@Override
	public final int getColumnCount() {
		return 0;
	}

	@Override
	public final void showRecorderButtons() {
		this.getActivity().runOnUiThread(new RecorderButtonsTask(this, 0));
	}

	@Override
	public final void onViewReady(final View view) {
		((TextView) view.findViewById(R.id.ca_test)).setText(ConverterUtils.appendTwoStrings(
				new StringBuilder()
						.append(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.cloud_adapter))
						.append("\n ("), ((SettingsPresenter) this.callbacks).getPresenterHost().getCloudAdapter().name, ") "));

		view.findViewById(R.id.recorderButton).setOnClickListener(this.recorderClickListener);
		view.findViewById(R.id.noRecorderButton).setOnClickListener(this.noRecorderClickListener);
		view.findViewById(R.id.onvifButton).setOnClickListener(this.onvifClickListener);

		// rightButtonHolder is dereferenced without a check, so the header layout must provide it.
		HeaderBar header = ((SettingsPresenter) this.callbacks).getHeader();
		header.setLeftImageVisibility(View.VISIBLE);
		header.rightButtonHolder.setVisibility(View.GONE);
		if (header.leftSideImageView != null) {
			header.leftSideImageView.setImageResource(R.drawable.home_icon);
		}

		if (header.leftSideViewText != null) {
			header.leftSideViewText.setVisibility(View.GONE);
		}

		// Turns the back slot into an unlabelled home icon, sized to 40dp and indented 15dp by the
		// header helpers.
		header.setLeftIconSize();
		header.setLeftIconMargins();
	}

	@Override
	public final Presenter createPresenter() {
		// The presenter starts the hello handshake in its constructor, so view calls can arrive as
		// soon as it is created.
		return new InstallTypePresenter(this, ((SettingsPresenter) this.callbacks).getPresenterHost());
	}

	@Override
	public final void showCheckingCloudAdapter() {
		this.getActivity().runOnUiThread(new InstallTypeTextTask(this, 1));
	}

	@Override
	public final ViewBase createView() {
		return new InstallTypeViewFactory();
	}
}
