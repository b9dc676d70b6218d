/*
 * A RecyclerView row for one camera device in the adapter install list. bind fills the row from a
 * CameraDevice and stores it as the view's tag, so the settings and toggle listeners act on the
 * device bound at click time, not a fixed one. The toggle, settings icon and status line depend on
 * the device's upgrade, cloud and install flags, and on how it compares with the selected device
 * given at construction. The picture loads through the shared image loader, and user actions go
 * out through DeviceActions.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.camera3.CameraDevice;

import app.core2.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.pelvilor.util.PelvilorUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public final class DeviceViewHolder extends RecyclerView.ViewHolder {
    /**
     * Parsed once in the static block, from the same green literal that bind uses for ready
     * states.
     */
    public static final int OK_COLOR;
    public static final int ERROR_COLOR;
    /**
     * Host callbacks that receive select, enable, disable and openSettings for the bound device.
     */
    public final DeviceActions actions;
    /**
     * The device each row is compared with through isSameCloudDevice, both for toggle visibility
     * and for status text.
     */
    public final CameraDevice selectedDevice;
    /**
     * Chooses between detailed install status text and the shorter state labels when the row is
     * bound.
     */
    public final boolean showStatus;
    public final View rootView;
    /**
     * These listeners are created once per holder and reused across binds, since each reads the
     * device from the view tag.
     */
    public final DeviceSettingsClick settingsClickListener = new DeviceSettingsClick();
    public final ToggleListener toggleListener = new ToggleListener();
    public final ImageCallback imageCallback = new ImageCallback();

    public DeviceViewHolder(View view, CameraDevice cameraDevice, DeviceActions deviceActions, boolean showStatus) {
        super(view);
        this.showStatus = showStatus;
        this.rootView = view;
        this.actions = deviceActions;
        this.selectedDevice = cameraDevice;
    }

    public final void bind(CameraDevice cameraDevice) {
        View view = this.rootView;
        // The tag must be set here because every listener in this holder reads its device from it
        // when fired.
        view.setTag(cameraDevice);
        // The toggle listener is removed before setChecked and restored after, so restoring
        // installRequested on a recycled row doesn't call enable or disable.
        String imagePath = "";
        ((TextView) view.findViewById(R.id.model)).setText(cameraDevice.getDisplayName());
        ((Switch) view.findViewById(R.id.toggle)).setOnCheckedChangeListener(null);
        ((Switch) view.findViewById(R.id.toggle)).setChecked(cameraDevice.installRequested);
        ((Switch) view.findViewById(R.id.toggle)).setOnCheckedChangeListener(this.toggleListener);
        Switch toggleSwitch = (Switch) view.findViewById(R.id.toggle);
        CameraDevice selected = this.selectedDevice;
        // 8 is View.GONE and 0 is View.VISIBLE. The toggle is hidden if the device isn't upgraded,
        // if it has no IP and isn't identifiable, or if it has a cloud ID with an unfinished
        // install, unless it is the selected cloud device. Every other case shows it.
        if (!cameraDevice.upgraded) {
            toggleSwitch.setVisibility(8);
        } else if ((cameraDevice.ipAddress == null || cameraDevice.ipAddress.isEmpty()) && !CameraDevice.isIdentifiable(cameraDevice)) {
            toggleSwitch.setVisibility(8);
        } else if (cameraDevice.isSameCloudDevice(selected)) {
            toggleSwitch.setVisibility(0);
        } else if (cameraDevice.hasCloudId() && !cameraDevice.installFinished) {
            toggleSwitch.setVisibility(8);
        } else if (CameraDevice.findMatchingDevice(cameraDevice, "") != null) {
            toggleSwitch.setVisibility(0);
        } else {
            toggleSwitch.setVisibility(0);
        }
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.settingsIconHolder);
        // The icon shows at half opacity only when install is requested, there are multiple items
        // and at least one channel is active. Otherwise it is INVISIBLE (4), keeping its space,
        // and loses its listener so a recycled row can't open settings.
        if (cameraDevice.installRequested && PelvilorUtils.hasMultipleItems(cameraDevice) && cameraDevice.getActiveChannelCount() >= 1) {
            linearLayout.setAlpha(0.5f);
            linearLayout.setVisibility(0);
            linearLayout.setOnClickListener(this.settingsClickListener);
        } else {
            linearLayout.setVisibility(4);
            linearLayout.setOnClickListener(null);
        }
        ((TextView) view.findViewById(R.id.serialNumber)).setText(cameraDevice.buildSerialText());
        TextView textView = (TextView) view.findViewById(R.id.statusText);
        boolean showStatus = this.showStatus;
        if (showStatus) {
            // A three-space value is the same placeholder InstallCallback writes into statusText.
            // Any other install status is shown in the device's own statusColor.
            if (!"   ".equals(cameraDevice.getInstallStatus())) {
                textView.setVisibility(0);
                textView.setTextColor(cameraDevice.statusColor);
                StringBuilder sb = new StringBuilder();
                sb.append(cameraDevice.getInstallStatus());
                sb.append(cameraDevice.getStatusLabel());
                textView.setText(sb.toString());
            } else {
                // The order of these checks decides the label. The selected cloud device, a cloud
                // channel or a finished install get green text. A cloud ID gives "on another
                // adapter", a matching standalone device gives "installed standalone", and a
                // device that isn't upgraded gives "unsupported". Otherwise only the status label
                // is shown.
                if (cameraDevice.isSameCloudDevice(selected)) {
                    textView.setVisibility(0);
                    textView.setTextColor(Color.parseColor("#a1ba3a"));
                    StringBuilder sb = new StringBuilder();
                    sb.append(cameraDevice.getInstallStatus());
                    sb.append(cameraDevice.getStatusLabel());
                    textView.setText(sb.toString());
                } else if (cameraDevice.hasCloudChannel()) {
                    textView.setVisibility(0);
                    textView.setTextColor(Color.parseColor("#a1ba3a"));
                    StringBuilder sb = new StringBuilder();
                    sb.append(cameraDevice.getInstallStatus());
                    sb.append(cameraDevice.getStatusLabel());
                    textView.setText(sb.toString());
                } else if (cameraDevice.installFinished) {
                    textView.setVisibility(0);
                    textView.setTextColor(Color.parseColor("#a1ba3a"));
                    StringBuilder sb = new StringBuilder();
                    sb.append(cameraDevice.getInstallStatus());
                    sb.append(cameraDevice.getStatusLabel());
                    textView.setText(sb.toString());
                } else {
                    if (cameraDevice.hasCloudId()) {
                        textView.setVisibility(0);
                        textView.setTextColor(Color.parseColor("#0F0F0F"));
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.on_another_adapter));
                        sb2.append(cameraDevice.getStatusLabel());
                        textView.setText(sb2.toString());
                    } else if (CameraDevice.findMatchingDevice(cameraDevice, "") != null) {
                        textView.setVisibility(0);
                        textView.setTextColor(Color.parseColor("#0F0F0F"));
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.installed_standalone));
                        sb3.append(cameraDevice.getStatusLabel());
                        textView.setText(sb3.toString());
                    } else if (!cameraDevice.upgraded) {
                        textView.setVisibility(0);
                        textView.setTextColor(Color.parseColor("#000000"));
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.unsupported));
                        sb4.append(cameraDevice.getStatusLabel());
                        textView.setText(sb4.toString());
                    } else {
                        textView.setVisibility(0);
                        textView.setTextColor(Color.parseColor("#000000"));
                        textView.setText(cameraDevice.getStatusLabel());
                    }
                }
            }
        } else if (cameraDevice.rebooting) {
            textView.setVisibility(0);
            textView.setTextColor(Color.parseColor("#a1ba3a"));
            textView.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.configuring_device));
        } else if (cameraDevice.isSameCloudDevice(selected)) {
            textView.setVisibility(4);
        } else {
            if (cameraDevice.hasCloudChannel()) {
                textView.setVisibility(4);
            } else if (cameraDevice.installFinished) {
                textView.setVisibility(0);
                textView.setTextColor(Color.parseColor("#a1ba3a"));
                textView.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.ready_to_install));
            } else if (cameraDevice.hasCloudId()) {
                textView.setVisibility(0);
                textView.setTextColor(Color.parseColor("#0F0F0F"));
                textView.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.on_another_adapter));
            } else {
                if (CameraDevice.findMatchingDevice(cameraDevice, "") != null) {
                    textView.setVisibility(0);
                    textView.setTextColor(Color.parseColor("#0F0F0F"));
                    textView.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.installed_standalone));
                } else if (!cameraDevice.upgraded) {
                    textView.setVisibility(0);
                    textView.setTextColor(Color.parseColor("#000000"));
                    textView.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.unsupported));
                } else {
                    textView.setVisibility(4);
                }
            }
        }
        // A null URI becomes an empty string, so displayImage always gets a non-null path.
        String imageUri = cameraDevice.imageUri;
        if (imageUri != null) {
            imagePath = imageUri;
        }
        // A literal "null" from the server means there is no picture.
        if ("null".equalsIgnoreCase(imagePath)) {
            imagePath = "";
        }
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        ImageView devicePicture = (ImageView) view.findViewById(R.id.devicePicture);
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // The auth headers reach the downloader, so protected pictures can load. Results are
        // cached in memory and on disk for rebinds.
        optionsBuilder.extraForDownloader(ImageLoaderHelper.authHeaders());
        optionsBuilder.delayBeforeLoading(0);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        // ImageCallback hides the whole row while loading and shows it again when the load
        // finishes or fails. On failure only the picture stays hidden.
        imageLoader.displayImage(imagePath, devicePicture, optionsBuilder.build(), this.imageCallback);
        // Mode 0 makes the info icon pass this device to actions.select.
        view.findViewById(R.id.infoIcon).setOnClickListener(new DeviceClickHandler(this, cameraDevice, 0));
    }

    /**
     * Implemented by the host to act on the device a row reports.
     */
    public interface DeviceActions {
        void disable(CameraDevice cameraDevice);

        void enable(CameraDevice cameraDevice);

        void openSettings(CameraDevice cameraDevice);

        void select(CameraDevice cameraDevice);
    }

    private final class DeviceSettingsClick implements View.OnClickListener {
        private DeviceSettingsClick() {
        }

        @Override
        public final void onClick(View view) {
            DeviceViewHolder deviceViewHolder = DeviceViewHolder.this;
            // Opens settings for the device currently bound to the row, not the one bound when
            // this listener was created.
            deviceViewHolder.actions.openSettings((CameraDevice) deviceViewHolder.rootView.getTag());
        }
    }

    static {
        OK_COLOR = Color.parseColor("#a1ba3a");
        ERROR_COLOR = Color.parseColor("#de2e18");
    }

    private final class ImageCallback extends SimpleImageLoadingListener {
        private ImageCallback() {
        }

        @Override
        public final void onLoadingComplete(String imageUri, View imageView, Bitmap bitmap) {
            // Reverses the row hiding done in onLoadingStarted, now that the picture is ready.
            DeviceViewHolder.this.rootView.setVisibility(0);
            imageView.setVisibility(0);
        }

        @Override
        public final void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
            DeviceViewHolder.this.rootView.setVisibility(0);
            // The row returns, but the picture stays INVISIBLE so its space in the layout is kept.
            imageView.setVisibility(4);
        }

        @Override
        public final void onLoadingStarted(String imageUri, View view) {
            // The row stays hidden until one of the two handlers above runs for this load.
            DeviceViewHolder.this.rootView.setVisibility(4);
        }
    }

    private final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
        private ToggleListener() {
        }

        @Override
        public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            DeviceViewHolder deviceViewHolder = DeviceViewHolder.this;
            CameraDevice cameraDevice = (CameraDevice) deviceViewHolder.rootView.getTag();
            // Fires only for user changes, because bind detaches this listener while it sets the
            // checked state.
            if (isChecked) {
                deviceViewHolder.actions.enable(cameraDevice);
            } else {
                deviceViewHolder.actions.disable(cameraDevice);
            }
        }
    }
}
