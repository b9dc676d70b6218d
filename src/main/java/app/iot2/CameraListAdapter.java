/*
 * Binds one camera's channel entries to rows of a RecyclerView list. onCreateViewHolder inflates a
 * row and gives it the camera and the host listener. onBindViewHolder fills that row from the
 * DeviceMatcher at its position: label, toggle state and visibility, an address-or-serial line, an
 * install status text and a picture fetched through the image loader. The cameras list starts
 * empty and only the adapter's users add to it, as the list fragment does when its view is ready,
 * so rows appear only after entries are added and the list is refreshed.
 */
package app.iot2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import app.adapter.DeviceClickHandler;
import app.adapter.DeviceViewHolder;

import app.camera3.CameraDevice;
import app.camera3.DeviceMatcher;

import app.core2.ImageLoaderHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.pelvilor.util.PelvilorUtils;

public final class CameraListAdapter extends RecyclerView.Adapter {
    /**
     * Camera whose channels are listed; it is passed into every view holder this adapter creates.
     */
    public final CameraDevice camera;
    /**
     * Untyped list with one entry per row: its size is the item count, and onBindViewHolder casts
     * each element to DeviceMatcher, so any other kind of element fails when its row is bound.
     */
    public final ArrayList cameras = new ArrayList();
    public final ChannelViewHolder.ChannelHost clickListener;

    public CameraListAdapter(CameraDevice cameraDevice, ChannelViewHolder.ChannelHost channelHost) {
        this.camera = cameraDevice;
        this.clickListener = channelHost;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.cameras.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
        DeviceMatcher channel = (DeviceMatcher) this.cameras.get(i);
        View view = viewHolder.progressView;
        // The channel is stored as the row's tag, and each bind overwrites it on recycled rows.
        // The toggle's listener is then cleared before setChecked and put back after, so showing
        // the bound state does not fire the holder's check listener as if the user had flipped it.
        view.setTag(channel);
        ((TextView) view.findViewById(R.id.model)).setText(channel.label);
        ((Switch) view.findViewById(R.id.toggle)).setOnCheckedChangeListener(null);
        ((Switch) view.findViewById(R.id.toggle)).setChecked(channel.active);
        ((Switch) view.findViewById(R.id.toggle)).setOnCheckedChangeListener(viewHolder.checkListener);
        // The settings icon is hidden on every row of this list.
        view.findViewById(R.id.settingsIcon).setVisibility(8);
        View toggle = (Switch) view.findViewById(R.id.toggle);
        app.core2.CameraDevice caRecord = channel.findCaRecord();
        CameraDevice cameraDevice = viewHolder.iotClient;
        // The toggle is hidden when the channel has a record from findCaRecord but does not match
        // the holder's device, which is the same test as the on_another_adapter status case below;
        // otherwise it is shown.
        if (caRecord != null && !channel.matchesDevice(cameraDevice)) {
            toggle.setVisibility(8);
        } else {
            toggle.setVisibility(0);
        }
        TextView textView = (TextView) view.findViewById(R.id.serialNumber);
        Object[] objArr = new Object[3];
        CameraDevice cameraDevice2 = channel.device;
        String str = cameraDevice2.ipv4Address;
        String string;
        // The first part of the line is the device's IPv4 address when it has a non-empty one;
        // otherwise it is the translated serial label followed by the tail of the channel token.
        if (str != null && !str.isEmpty()) {
            string = cameraDevice2.ipv4Address;
        } else {
            String str2 = channel.token;
            if (str2 == null) {
                str2 = "";
            }
            // Only the last three characters of the serial are shown
            int start = str2.length() - 3;
            // Worked example: the token "ABC12345" has length 8, so start is 5 and the suffix is
            // "345". A token of three or fewer characters gives start <= 0 and is shown whole, and
            // a null token becomes empty.
            String suffix = start > 0 ? str2.substring(start) : str2;
            string = String.format(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.serial_no) + " " + suffix);
        }
        objArr[0] = string;
        objArr[1] = "Channel:";
        objArr[2] = channel.channel;
        // For a first part A and channel 2 the text reads "A. Channel: 2".
        textView.setText(String.format("%s. %s %s", objArr));
        TextView textView2 = (TextView) view.findViewById(R.id.statusText);
        textView2.setVisibility(0);
        // The status is picked in this order. Active but not matched shows ready to install, and
        // active and matched shows installed, both in the accent color. Matched but inactive shows
        // the uninstall notice in the error color. Not matched but holding a record shows on
        // another adapter. Any other case leaves the text empty but still visible.
        if (channel.active && !channel.matchesDevice(cameraDevice)) {
            textView2.setTextColor(ChannelViewHolder.ACCENT_COLOR);
            textView2.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.ready_to_install));
        } else if (channel.active && channel.matchesDevice(cameraDevice)) {
            textView2.setTextColor(ChannelViewHolder.ACCENT_COLOR);
            textView2.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.installed));
        } else if (channel.matchesDevice(cameraDevice)) {
            textView2.setTextColor(DeviceViewHolder.ERROR_COLOR);
            textView2.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_uninstall));
        } else if (channel.findCaRecord() != null) {
            textView2.setTextColor(-16777216);
            textView2.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.on_another_adapter));
        } else {
            textView2.setTextColor(-16777216);
            textView2.setText("");
        }
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        // A null host becomes an empty URI, which the options below turn into the nocamera
        // placeholder through showImageForEmptyUri.
        String str3 = channel.host;
        if (str3 == null) {
            str3 = "";
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.devicePicture);
        // The options show the placeholder while loading, pass the auth headers to the downloader,
        // start with no delay and cache in both memory and disk.
        DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder();
        displayOptionsBuilder.showImageOnLoading(R.drawable.nocamera);
        displayOptionsBuilder.showImageForEmptyUri(R.drawable.nocamera);
        displayOptionsBuilder.extraForDownloader(ImageLoaderHelper.authHeaders());
        displayOptionsBuilder.delayBeforeLoading(0);
        displayOptionsBuilder.cacheInMemory(true);
        displayOptionsBuilder.cacheOnDisk(true);
        // The holder's loadCallback receives the loader's events for this image.
        imageLoader.displayImage(str3, imageView, displayOptionsBuilder.build(), viewHolder.loadCallback);
        // A new click handler with argument 1 is made on each bind and carries the current
        // channel, so a recycled row acts on the channel it now shows.
        view.findViewById(R.id.infoIcon).setOnClickListener(new DeviceClickHandler(viewHolder, channel, 1));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        // The row is inflated without being attached to the parent, because RecyclerView attaches
        // it itself.
        return new ChannelViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.layout_ca_camera_element, recyclerView, false), this.camera, this.clickListener);
    }
}
