/*
 * Builds the header bar by inflating a layout, finding its views and styling fonts, visibility and
 * background colour, then lets screens toggle icons, text and the editable centre title. The bar
 * itself handles touches on the back, right and second right holders: a press dims the control and
 * a release restores it and calls the matching listener. Releasing back without a back listener
 * calls the activity's onBackPressed. With one, it reads the selected camera's shadow warnings and
 * either finishes setup or shows an encryption or unencrypted-stream warning.
 */
package app.header;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.iot2.CameraListFragment;
import app.iot2.CameraListPresenter;
import app.iot2.CameraListView;
import app.iot2.DismissListener;
import app.iot2.HikConnectDisableListener;
import app.iot2.EncryptionDisableListener;

import app.iot.IotShadowClient;

import app.pelvilor.util.PelvilorUtils;

import app.device.tasks.SwitchCallback;

import app.core2.AccountManager;

public final class HeaderBar implements View.OnTouchListener {

	public final Activity activity;
	public final RelativeLayout headerLayout;
	public final EditText centerText;
	public final TextView leftSideViewText;
	public final TextView rightSideViewText;
	public final ImageView leftSideImageView;
	public final ImageView rightSideImageView;
	public final ImageView rightSideImageView2;
	public final LinearLayout rightButtonHolder;
	public final LinearLayout backButtonHolder;
	public final LinearLayout rightButtonHolder2;
	public final LinearLayout headerBottomLine;
	/**
	 * Assigned by callers; when set, onTouch casts it to SwitchCallback and runs the setup-exit
	 * checks instead of the activity's back handling.
	 */
	public BackListener backListener;
	public RightListener rightListener;
	public RightSideListener rightSideListener;

	/**
	 * Declares no methods; an assigned instance is only used through the cast in onTouch.
	 */
	public interface BackListener {
	}

	public interface RightListener {

		void onRightClick();
	}

	public interface RightSideListener {

		void onRightSideClick();
	}

	public HeaderBar(final RelativeLayout layout, final Activity activity_) {
		this.activity = activity_;
		this.headerLayout = (RelativeLayout) LayoutInflater.from(this.activity).inflate(R.layout.pelvilor_header, null);
		this.backButtonHolder = (LinearLayout) this.headerLayout.findViewById(R.id.backButtonHolder);
		this.rightButtonHolder = (LinearLayout) this.headerLayout.findViewById(R.id.rightButtonHolder);
		this.rightSideImageView = (ImageView) this.headerLayout.findViewById(R.id.rightSideImageView);
		this.rightButtonHolder2 = (LinearLayout) this.headerLayout.findViewById(R.id.rightButtonHolder2);
		this.rightSideImageView2 = (ImageView) this.headerLayout.findViewById(R.id.rightSideImageView2);
		this.leftSideImageView = (ImageView) this.headerLayout.findViewById(R.id.leftSideImageView);
		this.centerText = (EditText) this.headerLayout.findViewById(R.id.centerText);
		this.leftSideViewText = (TextView) this.headerLayout.findViewById(R.id.leftSideViewText);
		this.rightSideViewText = (TextView) this.headerLayout.findViewById(R.id.rightSideViewText);
		LinearLayout eventButtonHolder = (LinearLayout) this.headerLayout.findViewById(R.id.eventButtonHolder);
		ImageView eventImageView = (ImageView) this.headerLayout.findViewById(R.id.eventImageView);
		TextView eventText = (TextView) this.headerLayout.findViewById(R.id.eventText);
		this.headerBottomLine = (LinearLayout) this.headerLayout.findViewById(R.id.header_bottom_line);
		// Optional views are null-checked, but centerText and leftSideViewText are used below
		// without checks, so the layout must contain them.
		if (this.backButtonHolder != null) {
			this.backButtonHolder.setOnTouchListener(this);
		}

		if (this.rightButtonHolder != null) {
			this.rightButtonHolder.setOnTouchListener(this);
		}

		if (this.rightButtonHolder2 != null) {
			this.rightButtonHolder2.setOnTouchListener(this);
		}

		Typeface primaryTypeface = PelvilorUtils.getTypefaceByIndex(0);
		this.centerText.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
		this.leftSideViewText.setTypeface(primaryTypeface);
		if (this.rightSideViewText != null) {
			this.rightSideViewText.setTypeface(primaryTypeface);
		}

		if (eventText != null) {
			eventText.setTypeface(primaryTypeface);
		}

		// The right icon, second right icon, centre text and event button start hidden; screens
		// reveal what they need.
		this.setRightImageVisibility(View.GONE);
		if (this.rightSideImageView2 != null) {
			this.rightSideImageView2.setVisibility(View.GONE);
		}

		this.setCenterTextVisibility(View.GONE);
		if (eventButtonHolder != null) {
			eventButtonHolder.setVisibility(View.GONE);
		}

		// The header is built even without a parent; it is only attached, and given the orange
		// colour, when a layout is passed.
		if (layout != null) {
			layout.addView(this.headerLayout);
			this.headerLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.pelvilor_orange));
		}

		// Each setBackgroundColor overwrites the last, so the final colour is the account accent
		// colour; Color.parseColor throws IllegalArgumentException if that string is not a valid
		// colour.
		this.setBackgroundColor(this.activity.getResources().getColor(R.color.pelvilor_dark_grey));
		this.setBackgroundColor(Color.parseColor(AccountManager.instance.accentColour));
		if (eventImageView != null) {
			eventImageView.setImageResource(R.drawable.manythingman_white);
		}

	}

	/**
	 * Toggles all four flags together so a disabled field neither edits nor takes touch or
	 * keyboard focus; on enable the cursor moves to the end, e.g. index 6 for "Garage", before
	 * focus is requested.
	 */
	public final void setCenterTextEnabled(final boolean enable) {
		this.centerText.setEnabled(enable);
		this.centerText.setFocusable(enable);
		this.centerText.setClickable(enable);
		this.centerText.setFocusableInTouchMode(enable);
		if (enable) {
			this.centerText.setSelection(this.centerText.getText().length());
			this.centerText.requestFocus();
		}

	}

	public final void setBackgroundColor(final int color) {
		this.headerLayout.setBackgroundColor(color);
	}

	public final void setLeftImageVisibility(final int visibility) {
		if (this.leftSideImageView != null) {
			this.leftSideImageView.setVisibility(visibility);
		}

	}

	public final void setLeftIconMargins() {
		if (this.leftSideImageView != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.leftSideImageView.getLayoutParams();
			// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the left margin is 15dp, e.g. 30 px at
			// density 2.0, truncated by the int cast; the other margins are zero. Casting the
			// params requires a LinearLayout parent.
			int marginLeft = (int) TypedValue.applyDimension(1, 15.0F,
					PelvilorApplication.appContext.getResources().getDisplayMetrics());
			int marginTop = (int) TypedValue.applyDimension(1, 0.0F, PelvilorApplication.appContext.getResources().getDisplayMetrics());
			int marginRight = (int) TypedValue.applyDimension(1, 0.0F, PelvilorApplication.appContext.getResources().getDisplayMetrics());
			int marginBottom = (int) TypedValue.applyDimension(1, 0.0F, PelvilorApplication.appContext.getResources().getDisplayMetrics());
			params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
			this.leftSideImageView.setLayoutParams(params);
		}
	}

	public final void setLeftIconSize() {
		if (this.leftSideImageView != null) {
			// Sets a 40dp square, e.g. 120 px at density 3.0; the params are changed in place, so
			// requestLayout is needed for the new size to apply.
			this.leftSideImageView.getLayoutParams().width = (int) TypedValue.applyDimension(1, 40.0F,
					PelvilorApplication.appContext.getResources().getDisplayMetrics());
			this.leftSideImageView.getLayoutParams().height = (int) TypedValue.applyDimension(1, 40.0F,
					PelvilorApplication.appContext.getResources().getDisplayMetrics());
			this.leftSideImageView.requestLayout();
		}
	}

	public final void setRightImageResource(final int resId) {
		if (this.rightSideImageView != null) {
			this.rightSideImageView.setImageResource(resId);
		}

	}

	public final void setRightImageVisibility(final int visibility) {
		if (this.rightSideImageView != null) {
			this.rightSideImageView.setVisibility(visibility);
		}

	}

	public final void setCenterText(final String center) {
		if (this.centerText != null) {
			this.centerText.setText(center);
		}

	}

	public final void setCenterTextVisibility(final int visibility) {
		if (this.centerText != null) {
			this.centerText.setVisibility(visibility);
		}

	}

	/**
	 * Shows the label and arrow icon with the translated back text, then sizes and indents the
	 * icon from dimension resources, which getDimension returns in pixels and the int casts
	 * truncate.
	 */
	public final void showBackButton() {
		if (this.leftSideViewText != null) {
			this.leftSideViewText.setVisibility(View.VISIBLE);
		}

		this.setLeftImageVisibility(View.VISIBLE);
		if (this.leftSideImageView != null) {
			this.leftSideImageView.setImageResource(R.drawable.arrowleft_slim);
		}

		String back = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.back);
		if (this.leftSideViewText != null) {
			this.leftSideViewText.setText(back);
		}

		int width = (int) this.activity.getResources().getDimension(R.dimen.header_left_icon_width);
		int height = (int) this.activity.getResources().getDimension(R.dimen.header_left_icon_dimensions);
		int margin = (int) this.activity.getResources().getDimension(R.dimen.header_left_icon_margin_left);
		if (this.leftSideImageView != null) {
			this.leftSideImageView.getLayoutParams().width = width;
			this.leftSideImageView.getLayoutParams().height = height;
			this.leftSideImageView.requestLayout();
		}

		if (this.leftSideImageView != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.leftSideImageView.getLayoutParams();
			lp.setMargins(margin, 0, 0, 0);
			this.leftSideImageView.setLayoutParams(lp);
		}

	}

	/**
	 * Dims the pressed control to alpha 100 of 255 on ACTION_DOWN and restores full opacity on
	 * ACTION_UP before dispatching; other actions change nothing. Returning true consumes every
	 * touch on the three holders.
	 */
	@Override
	public final boolean onTouch(final View view, final MotionEvent event) {

		TextView leftSideViewText = this.leftSideViewText;
		ImageView leftSideImageView = this.leftSideImageView;
		TextView rightSideViewText = this.rightSideViewText;
		ImageView rightSideImageView = this.rightSideImageView;
		ImageView rightSideImageView2 = this.rightSideImageView2;
		switch (view.getId()) {
			case R.id.backButtonHolder:
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						leftSideImageView.setImageAlpha(100);
						leftSideViewText.setTextColor(Color.argb(100, 255, 255, 255));
						break;
					case MotionEvent.ACTION_UP:
						leftSideImageView.setImageAlpha(255);
						leftSideViewText.setTextColor(Color.argb(255, 255, 255, 255));
						// The back listener's target must be a CameraListFragment holding a
						// CameraListPresenter, or the casts throw ClassCastException.
						if (this.backListener != null) {
							// Warn before leaving while encryption or Hik-Connect is still enabled on the device.
							final CameraListFragment fragment = (CameraListFragment) ((SwitchCallback) this.backListener).target;
							final CameraListPresenter presenter = (CameraListPresenter) fragment.presenter;
							// Looks up the presenter's camera in the connection's shadow; the loop
							// only sets busy and showUnencryptedWarning to true and never clears
							// them, so values set earlier carry over.
							for (final String warning : ((IotShadowClient) presenter.getConnection()).getShadow().findDevice(presenter.camera).getWarnings()) {
								if (warning.contentEquals("encryption_enabled")) {
									presenter.busy = true;
								}
								if (warning.contentEquals("hikconnect_enabled")) {
									presenter.showUnencryptedWarning = true;
								}
							}
							final boolean encryptionEnabled = presenter.busy;
							final CameraListView cameraListView = (CameraListView) presenter.view;
							// With neither flag set, setup finishes and the break leaves the
							// action switch without showing a warning.
							if (!encryptionEnabled && !presenter.showUnencryptedWarning) {
								cameraListView.finishSetup(false);
								break;
							}
							// Listeners are nested so each receives the next:
							// EncryptionDisableListener wraps HikConnectDisableListener, which
							// wraps DismissListener. When both flags are set only the encryption
							// warning is shown here, with the outermost listener.
							final DismissListener dismissListener = new DismissListener();
							final HikConnectDisableListener hikConnectListener = new HikConnectDisableListener(presenter, dismissListener);
							final EncryptionDisableListener encryptionListener = new EncryptionDisableListener(presenter, hikConnectListener);
							if (encryptionEnabled) {
								cameraListView.showEncryptionWarning(encryptionListener);
							} else if (presenter.showUnencryptedWarning) {
								cameraListView.showUnencryptedStreamWarning(hikConnectListener);
							}
						} else {
							// Without a back listener the release falls through to the activity's
							// own back handling.
							this.activity.onBackPressed();
						}
						break;
				}
				break;
			// The right holder dims both its icon and its text, the second right holder only its
			// icon; each listener is optional.
			case R.id.rightButtonHolder:
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						rightSideImageView.setImageAlpha(100);
						rightSideViewText.setTextColor(Color.argb(100, 255, 255, 255));
						break;
					case MotionEvent.ACTION_UP:
						rightSideImageView.setImageAlpha(255);
						rightSideViewText.setTextColor(Color.argb(255, 255, 255, 255));
						if (this.rightListener != null) {
							this.rightListener.onRightClick();
						}
						break;
				}
				break;
			case R.id.rightButtonHolder2:
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						rightSideImageView2.setImageAlpha(100);
						break;
					case MotionEvent.ACTION_UP:
						rightSideImageView2.setImageAlpha(255);
						if (this.rightSideListener != null) {
							this.rightSideListener.onRightSideClick();
						}
						break;
				}
				break;
		}

		return true;
	}
}
