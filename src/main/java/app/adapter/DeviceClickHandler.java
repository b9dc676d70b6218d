/*
 * A click listener whose meaning is set by the mode given at construction. In mode 0, the holder
 * is a DeviceViewHolder and the item is passed to its actions' select. In any other mode, the
 * holder is a ChannelViewHolder and the item a DeviceMatcher, and an info dialog opens through the
 * holder's CameraListFragment host. The holder and item types must match the mode, or the casts
 * throw.
 */
package app.adapter;

import app.camera3.CameraDevice;

import app.core.ConverterUtils;
import app.core.MiscHelpers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.camera3.DeviceMatcher;


import app.iot2.CameraListFragment;
import app.iot2.ChannelViewHolder;

import app.callbacks.DialogCallback;

import app.pelvilor.util.PelvilorUtils;


public final class DeviceClickHandler implements View.OnClickListener {
    public final int mode;
    public final RecyclerView.ViewHolder holder;
    public final Object payload;

    public DeviceClickHandler(RecyclerView.ViewHolder viewHolder, Object item, int clickMode) {
        this.mode = clickMode;
        this.holder = viewHolder;
        this.payload = item;
    }

    @Override
    public final void onClick(View view) {
        int clickMode = this.mode;
        Object item = this.payload;
        RecyclerView.ViewHolder viewHolder = this.holder;
        switch (clickMode) {
            case 0:
                ((DeviceViewHolder) viewHolder).actions.select((CameraDevice) item);
                return;
            default:
                // Shows the serial, IP line and cloud ID of the channel in a dialog.
                ChannelViewHolder channelViewHolder = (ChannelViewHolder) viewHolder;
                CameraListFragment cameraListFragment = (CameraListFragment) channelViewHolder.host;
                DeviceMatcher deviceMatcher = (DeviceMatcher) item;
                // findCaRecord may return null, in which case the cloud ID line is left out.
                app.core2.CameraDevice cRecord = deviceMatcher.findCaRecord();
                // Each part of the text is added only when its source is non-empty: serial from
                // the token, then the IPv4 label, then the cloud record's name.
                String string = (deviceMatcher.token == null || deviceMatcher.token.isEmpty()) ? "" : ConverterUtils.appendTwoStrings(new StringBuilder("Serial: "), deviceMatcher.token, "\n\n");
                if (deviceMatcher.device.ipv4Address != null && !deviceMatcher.device.ipv4Address.isEmpty()) {
                    string = new StringBuilder(string).append(deviceMatcher.device.getIpv4Label()).toString();
                }
                if (cRecord != null && cRecord.name != null && !cRecord.name.isEmpty()) {
                    string = ConverterUtils.appendTwoStrings(MiscHelpers.concatBuilder(string, "Cloud ID: "), cRecord.name, "\n\n");
                }
                // If a channel has no token, no IPv4 address and no named cloud record, the dialog
                // shows the translated "none" text rather than an empty message.
                if (string.isEmpty()) {
                    string = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.none);
                }
                cameraListFragment.openRequest("", string, 3, new DialogCallback(17));
                return;
        }
    }
}
