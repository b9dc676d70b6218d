/*
 * Backs a list of discovered cameras, binding each CameraDevice to a recycled row and wiring that
 * row's buttons. A row is tied to an account camera when that camera's regionCode equals the
 * device's serialNumber. For a connected device, such a match shows the cloud icon, a server
 * thumbnail and the recording state, and tapping the icon starts CloudRecordingThread. viewMode
 * picks the binding logic: 0 shows install and update status driven by the attempts counter, and 1
 * shows a name and a recording toggle that writes through CheckedChangeListener.
 */
package app.camera3;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;
import com.pelvilor.manythingviewer.Activities.ActivitySelectUser;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.ImageLoaderHelper;
import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public final class DeviceListAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself rather than a copy. It may be null, which getCount reports as
     * an empty list.
     */
    public final ArrayList<CameraDevice> devices;
    public final LayoutInflater inflater;
    public final BaseActivity activity;
    /**
     * 0 selects install-status rows and 1 selects toggle rows. getView reads it on every bind, so
     * a change shows only when rows are bound again.
     */
    public int viewMode = defaultMode;
    public final Typeface titleTypeface;
    public final Typeface bodyTypeface;
    public static final int defaultMode = 0;

    public DeviceListAdapter(BaseActivity activity, ArrayList<CameraDevice> devices) {
        // Index 2 and index 0 give the title and body fonts that getView applies to the row's text
        // views.
        this.titleTypeface = PelvilorUtils.getTypefaceByIndex(2);
        this.bodyTypeface = PelvilorUtils.getTypefaceByIndex(0);
        this.activity = activity;
        this.devices = devices;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Caches one row's child views, stored as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    public final class ViewHolder {
        public TextView manufacturerText;
        public TextView modelText;
        public TextView serialText;
        public ImageView pictureView;
        public TextView progressText;
        public TextView tapToInstallText;
        public TextView updateButton;
        public TextView viewButton;
        public LinearLayout viewButtonZone;
        public ImageView cloudIcon;
        public ProgressBar progressBar;
        public Switch recordToggle;
    }

    /**
     * Builds new options on each call. They show the nocamera placeholder while loading or for a
     * null or empty URI, pass the auth headers to the downloader, and cache images in memory and
     * on disk.
     */
    public static DisplayImageOptions buildImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.nocamera);
        builder.showImageForEmptyUri(R.drawable.nocamera);
        builder.extraForDownloader(ImageLoaderHelper.authHeaders());
        builder.delayBeforeLoading(0);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        return builder.build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        final CameraDevice device = devices.get(position);
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // children looked up once. Otherwise the holder in the tag is reused, so every field set
        // below must be set again on each bind, or values left from another device remain.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.layout_3rd_party_device_cloud_element, null);
            holder.manufacturerText = (TextView) view.findViewById(R.id.manufacturer);
            holder.modelText = (TextView) view.findViewById(R.id.model);
            holder.serialText = (TextView) view.findViewById(R.id.serialNumber);
            holder.pictureView = (ImageView) view.findViewById(R.id.devicePicture);
            holder.progressText = (TextView) view.findViewById(R.id.progress);
            holder.tapToInstallText = (TextView) view.findViewById(R.id.tapToInstall);
            holder.updateButton = (TextView) view.findViewById(R.id.update);
            holder.viewButton = (TextView) view.findViewById(R.id.view);
            holder.viewButtonZone = (LinearLayout) view.findViewById(R.id.viewButtonTouchZone);
            holder.cloudIcon = (ImageView) view.findViewById(R.id.cloudImageView2);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            holder.recordToggle = (Switch) view.findViewById(R.id.toggle);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Listeners are replaced on every bind so they capture this position's device, not the one
        // the recycled row showed before. The cast requires the host activity to be
        // ActivityIPCameraDiscovery.
        holder.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityIPCameraDiscovery) activity).installDevice(device);
            }
        });
        holder.cloudIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Scans every account camera. Each regionCode match starts its own dialog or
                // thread.
                for (int i = 0; i < AccountManager.instance.cameras.size(); i++) {
                    final app.core2.CameraDevice cameraDevice = AccountManager.instance.cameras.get(i);
                    if (cameraDevice.regionCode.equals(device.serialNumber)) {
                        AnalyticsLogger.logButtonClick("device_list_cloud_b");
                        String deviceId = cameraDevice.deviceId;
                        // deviceId must contain a dot. It is split at the first dot, e.g.
                        // "ab.cd.ef" gives "ab" and "cd.ef".
                        final String cameraUsername = deviceId.substring(0, deviceId.indexOf("."));
                        final String cameraPassword = deviceId.substring(deviceId.indexOf(".") + 1, deviceId.length());
                        // Turning recording off asks for confirmation first, and only choice 0
                        // goes ahead. Turning it on starts at once.
                        if (cameraDevice.motionEnabled) {
                            activity.showDialog(PelvilorUtils.getTranslatedString(activity, R.string.disable_cloud_recording), PelvilorUtils.getTranslatedString(activity, R.string.will_stop_events_recorded),
                                    24, new InfoDialogFragment.DialogListener() {
                                        @Override
                                        public void onClosed(int choice) {
                                            if (choice == 0) {
                                                new CloudRecordingThread(v, DeviceListAdapter.this, cameraDevice, cameraUsername, cameraPassword, false).start();
                                            }
                                        }

                                        @Override
                                        public void onShown() {
                                        }

                                    });
                        }
                        else {
                            new CloudRecordingThread(v, DeviceListAdapter.this, cameraDevice, cameraUsername, cameraPassword, true).start();
                        }
                    }
                }
            }
        });
        // The icon is hidden first and shown again only if a connected device has a matching
        // account camera below, because a recycled row may have left it visible.
        PelvilorUtils.postViewUpdate(holder.cloudIcon.getRootView(), holder.cloudIcon, 75);
        holder.cloudIcon.setVisibility(View.GONE);
        // Loads the device's catalogue image first. A matching connected camera below replaces it
        // with that camera's thumbnail.
        ImageLoaderHelper.getImageLoader().displayImage(device.imageUri, holder.pictureView, buildImageOptions());
        for (int i = 0; i < AccountManager.instance.cameras.size(); i++) {
            app.core2.CameraDevice cameraDevice = AccountManager.instance.cameras.get(i);
            if (cameraDevice.regionCode.equals(device.serialNumber) && device.connected) {
                holder.cloudIcon.setVisibility(View.VISIBLE);
                String thumbUrl = null;
                // With no stored thumbnail, the account is marked dirty and the camera is asked to
                // capture one in the background. thumbUrl stays null, so the options show the
                // placeholder.
                if (cameraDevice.lastThumb == null || cameraDevice.lastThumb.isEmpty()) {
                    AccountManager.instance.dirty = true;
                    new ThumbnailCaptureThread(cameraDevice).start();
                }
                else {
                    // For example, host "h", deviceId "a.b" and lastThumb "t1" give
                    // "h/getthumb/a.b/t1/" followed by the auth token.
                    thumbUrl = cameraDevice.host + "/getthumb/" + cameraDevice.deviceId + "/" + cameraDevice.lastThumb + "/" + AccountManager.instance.authToken;
                }
                ImageLoaderHelper.getImageLoader().displayImage(thumbUrl, holder.pictureView, buildImageOptions());
                // The filled icon means motionEnabled is true. CloudRecordingThread switches
                // between the same two drawables.
                if (cameraDevice.motionEnabled) {
                    holder.cloudIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.cloud_filled_grey));
                }
                else {
                    holder.cloudIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.cloud_grey));
                }
            }
        }
        if (viewMode == 0) {
            holder.manufacturerText.setText(device.manufacturer);
            holder.manufacturerText.setTypeface(titleTypeface);
            holder.modelText.setText(device.model2);
            // Falls back to the trimmed modelName only when model2 is empty. Both fields must be
            // non-null here.
            if (device.model2.equals("") && !device.modelName.equals("")) {
                holder.modelText.setText(device.modelName.trim());
            }
            holder.modelText.setTypeface(titleTypeface);
            holder.serialText.setText(PelvilorUtils.getTranslatedString(this.activity, R.string.serial_no) + ": " + device.shortSerial);
            holder.serialText.setTypeface(bodyTypeface);
            holder.progressBar.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
            holder.updateButton.setVisibility(View.GONE);
            holder.progressBar.setMax(100);
            holder.tapToInstallText.setTypeface(bodyTypeface);
            holder.viewButton.setTypeface(bodyTypeface);
            // attempts works as install progress. 100 means installed, 0 means not started, and
            // any other value is drawn on a bar whose maximum is 100.
            if (device.attempts == 100) {
                holder.tapToInstallText.setVisibility(View.VISIBLE);
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                String[] ver;
                // The installed version is compared with the part of subtype before the first "-".
                // A suffix after a space in installedVersion is dropped, e.g. "2.3.1 beta" gives
                // 2, 3, 1. subtype needs at least three numeric parts, e.g. "2.4.0-rc" gives 2, 4,
                // 0.
                if (device.installedVersion != null) {
                    if (device.installedVersion.contains(" ")) {
                        ver = device.installedVersion.split(" ")[0].split("\\.");
                    } else {
                        ver = device.installedVersion.split("\\.");
                    }
                    String[] av = device.subtype.split("-")[0].split("\\.");
                    // If the installed version is at least the available one, the row shows
                    // Installed and offers Reinstall. Otherwise it shows Update available and
                    // offers Update. Either way the view button is hidden.
                    if (PelvilorUtils.isVersionAtLeast(Integer.parseInt(av[0]), Integer.parseInt(av[1]), Integer.parseInt(av[2]),
                                                    ver)) {
                        holder.tapToInstallText.setText(PelvilorUtils.getTranslatedString(activity, R.string.installed));
                        holder.viewButton.setVisibility(View.GONE);
                        holder.viewButtonZone.setVisibility(View.GONE);

                        holder.updateButton.setVisibility(View.VISIBLE);
                        holder.updateButton.setText(PelvilorUtils.getTranslatedString(activity, R.string.reinstall));
                    } else {
                        holder.tapToInstallText.setText(PelvilorUtils.getTranslatedString(activity, R.string.update_available));
                        holder.updateButton.setVisibility(View.VISIBLE);
                        holder.updateButton.setText(PelvilorUtils.getTranslatedString(activity, R.string.update));
                        holder.viewButton.setVisibility(View.GONE);
                        holder.viewButtonZone.setVisibility(View.GONE);
                    }
                } else {
                    // Without a known installed version, the row only says Installed, and this
                    // branch does not change the view button's visibility.
                    holder.tapToInstallText.setText(PelvilorUtils.getTranslatedString(activity, R.string.installed));
                }
                holder.tapToInstallText.setTextColor(Color.parseColor("#a1ba3a"));
                // Tapping sets the matching account camera as BaseActivity.selectedDevice, then
                // starts the user-selection screen and the stream screen, in that order.
                holder.viewButtonZone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < AccountManager.instance.cameras.size(); i++) {
                            app.core2.CameraDevice cameraDevice = AccountManager.instance.cameras.get(i);
                            if (cameraDevice.regionCode.equals(device.serialNumber)) {
                                BaseActivity.selectedDevice = cameraDevice;
                                activity.startActivityGuarded(new Intent(activity, ActivitySelectUser.class), true);
                                activity.startActivity(new Intent(activity, ActivityCoverFlowStream.class));
                            }
                        }
                    }
                });

            } else if (device.attempts == 0) {
                // enabled comes from the server's "supported" flag in
                // DeviceSyncManager.parseDevices.
                if (device.enabled) {
                    holder.tapToInstallText.setText(PelvilorUtils.getTranslatedString(this.activity, R.string.tap_to_install));
                    holder.tapToInstallText.setTextColor(this.activity.getResources().getColor(R.color.pelvilor_orange));
                } else {
                    holder.tapToInstallText.setText(PelvilorUtils.getTranslatedString(this.activity, R.string.unsupported));
                    holder.tapToInstallText.setTextColor(this.activity.getResources().getColor(R.color.black));
                }
                holder.tapToInstallText.setVisibility(View.VISIBLE);
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.viewButton.setVisibility(View.GONE);
                holder.viewButtonZone.setVisibility(View.GONE);
            } else {
                holder.tapToInstallText.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                // While an install is running, the firmware text sits beside the bar.
                holder.progressText.setText(device.firmware);
                holder.progressBar.setProgress(device.attempts);
                holder.viewButton.setVisibility(View.GONE);
                holder.viewButtonZone.setVisibility(View.GONE);
            }
        } else if (viewMode == 1) {
            holder.manufacturerText.setText(device.displayName);
            holder.manufacturerText.setTypeface(titleTypeface);

            holder.serialText.setText(PelvilorUtils.getTranslatedString(activity, R.string.serial_no) + " " + device.shortSerial);
            holder.serialText.setTypeface(bodyTypeface);
            holder.progressBar.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
            holder.tapToInstallText.setTypeface(bodyTypeface);
            holder.viewButton.setVisibility(View.GONE);
            holder.cloudIcon.setVisibility(View.GONE);

            // In this mode only connected devices get a toggle. All others show the not-installed
            // text instead.
            if (device.connected) {
                holder.recordToggle.setVisibility(View.VISIBLE);
                holder.recordToggle.setFocusable(false);
                holder.tapToInstallText.setVisibility(View.GONE);

            } else {
                holder.recordToggle.setVisibility(View.GONE);
                holder.tapToInstallText.setVisibility(View.VISIBLE);
                holder.tapToInstallText.setText(PelvilorUtils.getTranslatedString(activity, R.string.not_installed));
                holder.tapToInstallText.setTextColor(Color.BLACK);
            }

            // The old listener belongs to whichever device the row showed before. It is detached
            // before setChecked so restoring this state does not write into that device's
            // loggedIn. A new listener for this device is attached afterwards.
            holder.recordToggle.setOnCheckedChangeListener(null);
            if (device.loggedIn) {
                holder.recordToggle.setChecked(true);
            } else {
                holder.recordToggle.setChecked(false);
            }

            holder.recordToggle.setOnCheckedChangeListener(new CheckedChangeListener(device));
        }
        return view;
    }
}
