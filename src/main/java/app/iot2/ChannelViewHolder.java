/*
 * Backs one channel row in the camera list. The check listener reads the row's DeviceMatcher from
 * the item view's tag and updates it in one of two ways. Checking a channel sets it active unless
 * a concurrent-selection limit is reached. Unchecking clears it and, if the camera's shadow lists
 * that channel, publishes {"channels": {id: {"selected": false}}} through the presenter's
 * IotShadowClient. Both paths cast host to CameraListFragment and its presenter to
 * CameraListPresenter, then refresh the list. The image-load listener toggles visibility of the
 * item view and of the image view being loaded.
 */
package app.iot2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;

import app.callbacks.DialogCallback;
import app.camera3.CameraDevice;
import app.camera3.DeviceMatcher;
import app.discovery.DeviceAuthPresenter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import app.iot.IotShadowClient;
import app.mvp.ViewContract;
import app.util.TimeUtils;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelViewHolder extends RecyclerView.ViewHolder {
    public static final int ACCENT_COLOR = Color.parseColor("#a1ba3a");

    public final CompoundButton.OnCheckedChangeListener checkListener =
        new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean newState) {
                // The item view's tag must already hold this channel's DeviceMatcher, because both
                // branches read and write it.
                DeviceMatcher matcher = (DeviceMatcher) progressView.getTag();

                if (newState) {
                    CameraListPresenter presenter =
                        (CameraListPresenter) ((CameraListFragment) host).presenter;
                    ViewContract view = presenter.view;
                    // Check if we have capacity for a new camera
                    if (!matcher.active) {
                        // Only a matcher that is not yet active is checked against the limit, so
                        // re-checking an active channel always succeeds; the count comes from
                        // TimeUtils.countSelected over a one-element list holding the presenter's
                        // camera.
                        int selectedCount = TimeUtils.countSelected(Collections.singletonList(presenter.camera));
                        int maxChannels = DeviceAuthPresenter.maxConcurrentAuths;
                        // A limit of zero or less turns the check off. With a limit of 4 and 4
                        // already selected, the list is refreshed and the matcher stays inactive.
                        if (selectedCount >= maxChannels && maxChannels > 0) {
                            CameraListView listView = (CameraListView) view;
                            listView.showCameraLimitReached();
                            listView.refreshList();
                            return;
                        }
                    }
                    matcher.active = true;
                    ((CameraListView) view).refreshList();
                } else {
                    // Unchecked - turn off device
                    CameraListPresenter presenter =
                        (CameraListPresenter) ((CameraListFragment) host).presenter;
                    // The local flag is cleared before the shadow lookup, so the channel turns off
                    // locally even when no update gets published.
                    matcher.active = false;
                    AwsIotShadow shadow =
                        ((IotShadowClient) presenter.getConnection()).getShadow();
                    CameraDevice camera = presenter.camera;
                    AwsIotShadow.Device device = shadow.findDevice(camera);
                    // An update is published only when the shadow has a device for this camera and
                    // that device lists this channel.
                    if (device != null && device.getChannels() != null
                            && device.getChannels().get(matcher.channel) != null) {
                        IotShadowClient client = (IotShadowClient) presenter.getConnection();
                        String channelId = matcher.channel;
                        JSONObject update = new JSONObject();
                        JSONObject channels = new JSONObject();
                        JSONObject channelState = new JSONObject();
                        // A JSONException only prints its trace, and the payload built so far is
                        // still published.
                        try {
                            channelState.put("selected", false);
                            channels.put(channelId, channelState);
                            update.put("channels", channels);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String payload = camera.wrapInDevices(update).toString();
                        DialogCallback callback = new DialogCallback(22);
                        client.publish(payload, callback);
                    }
                    presenter.view.refreshList();
                }
            }
        };

    /**
     * Because progressView is the item view itself, loading start hides the whole row. Failure
     * shows the row and hides the image view, and completion shows both.
     */
    public final SimpleImageLoadingListener loadCallback = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            progressView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            progressView.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            progressView.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }
    };

    /**
     * This is the same object as itemView, and its tag carries the DeviceMatcher used by
     * checkListener.
     */
    public final View progressView;
    public final CameraDevice iotClient;
    /**
     * The check listener casts this to CameraListFragment, so any other implementation fails
     * there.
     */
    public final ChannelHost host;

    public ChannelViewHolder(View itemView, CameraDevice getClient, ChannelHost getListener) {
        super(itemView);
        progressView = itemView;
        iotClient = getClient;
        host = getListener;
    }

    public interface ChannelHost {
    }
}
