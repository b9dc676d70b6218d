/*
 * Feeds a RecyclerView with camera rows plus footer rows, filtered by a search text, and lets the
 * user drag rows to reorder cameras. Every count, id, view type and bind call rebuilds the visible
 * list through getFilteredDevices(), so positions from the view refer to that filtered list and
 * not to devices. Binding wires each row's click listeners and fills texts and icons according to
 * filterMode. It loads a thumbnail only when that thumbnail differs from the one the holder
 * already shows. Drag callbacks from the draggable-item library map filtered positions back to
 * devices, store the new order and then call AccountManager to re-sort.
 */
package app.clip;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import android.widget.ImageView;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import org.json.JSONArray;

import app.core.MiscHelpers;
import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.core2.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;

@SuppressWarnings("WeakerAccess")
public final class DeviceListAdapter extends RecyclerView.Adapter implements DraggableItemAdapter<RecyclerView.ViewHolder> {
    /**
     * Filter mode 0; the same value is also the view type of a device row in onCreateViewHolder.
     */
    public static final int DEFAULT_MODE = 0;

    /**
     * This is the caller's list held by reference, so reordering in onMoveItem changes it for the
     * caller too.
     */
    public final ArrayList<CameraDevice> devices;
    public final BaseActivity activity;
    /**
     * When true, rows show the move/remove controls and the remove button gets a delete listener.
     */
    public boolean editMode;
    public Callback callback;
    /**
     * Mode 0 shows the power icons, with the status in phoneName and the device key in stateText.
     * Mode 1 hides the power icons and puts the key in phoneName and the status in stateText. Mode
     * 2 uses 1dp margins and hides the bars and tags.
     */
    public int filterMode = DEFAULT_MODE;
    /**
     * An empty string means no filtering; any other value is matched case-insensitively against
     * device keys and motion zone names.
     */
    public String searchQuery = "";

    public interface Callback {
    }
    
    public DeviceListAdapter(BaseActivity act, ArrayList<CameraDevice> deviceList) {
        devices = deviceList;
        activity = act;
        // Stable ids are switched on, so getItemId() must return a consistent id for each item.
        this.setHasStableIds(true);
    }

    /**
     * With an empty query this returns devices itself, nulls included. Otherwise it returns a new
     * list in the same order with rows of type 1, plus each device whose key or any zone name
     * contains the lowercased query. For example, with query "door" a device keyed "Front Door" is
     * kept for its key, and one keyed "Hall" with a zone "Back door" is kept for the zone.
     */
    public ArrayList<CameraDevice> getFilteredDevices() {
        if (searchQuery.contentEquals("")) {
            return devices;
        }
        String query = searchQuery.toLowerCase();

        ArrayList<CameraDevice> filteredDevices = new ArrayList<>();
        for (CameraDevice device : devices) {
            if (device == null) {
                continue;
            }
            // Type 1 is the footer row type, so such rows stay in the list whatever the query.
            if (device.selectedIndex == 1) {
                filteredDevices.add(device);
                continue;
            }

            // A key match skips the zone scan, and the zone loop breaks on its first hit, so each
            // device is added at most once.
            if (device.deviceKey != null && !device.deviceKey.contentEquals("")) {
                if (device.deviceKey.toLowerCase().contains(query)) {
                    filteredDevices.add(device);
                    continue;
                }
            }
            try {
                JSONArray motionZones = device.motionZones;
                for (int i = 0; i < motionZones.length(); i++) {
                    if (motionZones.getString(i).toLowerCase().contains(query)) { // If a camera has a zone with the query inside
                        filteredDevices.add(device);
                        break;
                    }
                }
            } catch (Exception e) {
                e.getMessage();
                // A bad zone array skips only this device; the scan goes on with the rest.
                continue;
            }
        }
        return filteredDevices;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        // The range ends at size minus 2, which leaves the last filtered position out; with five
        // rows, positions 0 to 3 qualify.
        return new ItemDraggableRange(0, getFilteredDevices().size() - 2);
    }

    // True when the touch point lies outside the remove button of a device item
    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int index, int x, int y) {
        // Stays false for rows whose selectedIndex is not 0, so footer rows never start a drag.
        boolean outside = false;

        BaseViewHolder baseHolder = (BaseViewHolder) holder;
        CameraDevice device = getFilteredDevices().get(index);
        int selectedIndex = device.selectedIndex;

        if (selectedIndex == 0) {
            DeviceViewHolder viewHolder = (DeviceViewHolder) baseHolder;
            int[] location = new int[2];
            int[] buttonLocation = new int[2];
            viewHolder.itemView.getLocationOnScreen(location);

            ImageView removeButton = viewHolder.removeButton;
            removeButton.getLocationOnScreen(buttonLocation);

            // Converts the button's screen position into offsets inside the item so they can be
            // compared with x and y. For example, an item at screen (100, 500) with a 40 by 40
            // button at (340, 520) gives a box of 240–280 by 20–60, so a touch at (250, 30) is
            // inside the box and does not start a drag.
            int left = buttonLocation[0] - location[0];
            int top = buttonLocation[1] - location[1];
            int right = left + removeButton.getWidth();
            int bottom = top + removeButton.getHeight();

            outside = !((x >= left) && (x <= right)) || !((y >= top) && (y <= bottom));
        }
        return outside;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Dropping on the same slot leaves nothing to move or save.
        if (fromPosition == toPosition) {
            return;
        }
        // Change adapter/list order
        ArrayList<CameraDevice> filtered = getFilteredDevices();
        // Positions come from the filtered list, so they are mapped to indexes in devices. For
        // example, with filtered [B, D] over devices [A, B, C, D], a move from 0 to 1 gives from 1
        // and to 3, and remove-then-add turns devices into [A, C, D, B].
        int from = devices.indexOf(filtered.get(fromPosition));
        int to = devices.indexOf(filtered.get(toPosition));
        devices.add(to, devices.remove(from));

        // Each device saves its index, not just the moved one, because a move shifts every index
        // between from and to. Sorting runs only after all the positions are stored.
        for (CameraDevice device : devices) {
            int pos = devices.indexOf(device);
            device.savePosition(pos);
        }
        AccountManager.instance.sortCameras();
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Any drop target is accepted; the draggable range above is the only limit on moves.
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }


    @Override
    public int getItemCount() {
        // The filtered list is rebuilt on each call, so the count follows searchQuery as soon as
        // the view asks for it again.
        return getFilteredDevices().size();
    }


    @Override
    public long getItemId(int position) {
        // The stable id is the device's group string parsed as a long, so group must hold a
        // decimal number that fits a long.
        return Long.parseLong(getFilteredDevices().get(position).group);
    }

    @Override
    public int getItemViewType(int position) {
        // selectedIndex doubles as the view type: 1 makes a footer holder and any other value
        // makes a device holder.
        return getFilteredDevices().get(position).selectedIndex;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BaseViewHolder baseHolder = (BaseViewHolder) holder;

        if (baseHolder instanceof DeviceViewHolder) {
            baseHolder.itemView.setTag(position);
            final DeviceViewHolder deviceViewHolder = (DeviceViewHolder) baseHolder;
            // The device comes from the filtered list, the same list the position was counted in.
            // The listeners below are replaced on every bind, so a recycled holder never keeps
            // another device's handlers.
            final CameraDevice device = getFilteredDevices().get(position);

            // //////////////////////// OnClickListeners ///////////////////////////////

            deviceViewHolder.container.setOnClickListener(new OpenClickListener(this, device));
            deviceViewHolder.container.setOnLongClickListener(new EditModeLongClickListener(this, device));
            deviceViewHolder.hdmiIcon.setOnClickListener(new HdmiClickListener(this, device));
            deviceViewHolder.container.setLongClickable(true);
            deviceViewHolder.progressBar.setVisibility(View.GONE);

            final Typeface battery5ThinFont = PelvilorUtils.getTypefaceByIndex(0);
            deviceViewHolder.batteryText.setTypeface(battery5ThinFont);
            // Modes 0 and 1 show the same two facts in swapped text views. Mode 2 enters neither
            // branch, so those texts and the battery views are not set here.
            if (filterMode == 1) {
                deviceViewHolder.plugIcon.setVisibility(View.GONE);
                deviceViewHolder.batteryIcon.setVisibility(View.GONE);
                deviceViewHolder.batteryText.setVisibility(View.GONE);

                deviceViewHolder.stateText.setAllCaps(true);
                deviceViewHolder.phoneName.setAllCaps(false);

                deviceViewHolder.phoneName.setText(AccountManager.instance.truncateText(24, device.deviceKey));

                // A device flagged recording shows "this device" instead of its status. Otherwise
                // status codes 0, 1, 4 and 6 map to fixed strings, and any other code is described
                // by CameraDevice.describeStatus.
                if (device.recording) {
                    deviceViewHolder.stateText.setText(R.string.this_device);
                    deviceViewHolder.stateText.setAllCaps(false);
                } else {
                    switch (device.statusCode) {
                        case 0:
                            deviceViewHolder.stateText.setText(R.string.loading___);
                            break;
                        case 1:
                            deviceViewHolder.stateText.setText(R.string.offline);
                            break;
                        case 6:
                            deviceViewHolder.stateText.setText(R.string.live);
                            break;
                        case 4:
                            deviceViewHolder.stateText.setText(R.string.online);
                            break;
                        default:
                            deviceViewHolder.stateText.setText(CameraDevice.describeStatus(device.statusCode));
                            break;
                    }
                }
            } else if (filterMode == 0) {
                deviceViewHolder.plugIcon.setVisibility(View.VISIBLE);
                deviceViewHolder.batteryIcon.setVisibility(View.VISIBLE);
                deviceViewHolder.batteryText.setVisibility(View.VISIBLE);

                deviceViewHolder.phoneName.setAllCaps(true);
                deviceViewHolder.stateText.setAllCaps(false);

                deviceViewHolder.stateText.setText(AccountManager.instance.truncateText(24, device.deviceKey));
                // Same status mapping as in mode 1, written to phoneName instead of stateText.
                if (device.recording) {
                    deviceViewHolder.phoneName.setText(R.string.this_device);
                    deviceViewHolder.phoneName.setAllCaps(false);
                } else {
                    switch (device.statusCode) {
                        case 0:
                            deviceViewHolder.phoneName.setText(R.string.loading___);
                            break;
                        case 1:
                            deviceViewHolder.phoneName.setText(R.string.offline);
                            break;
                        case 6:
                            deviceViewHolder.phoneName.setText(R.string.live);
                            break;
                        case 4:
                            deviceViewHolder.phoneName.setText(R.string.online);
                            break;
                        default:
                            deviceViewHolder.phoneName.setText(CameraDevice.describeStatus(device.statusCode));
                            break;
                    }
                }
            }

            // Tags list the zone names that match the search, so they appear only while a query is
            // set and never in mode 2.
            if (filterMode != 2) {
                String tagText = "";
                if (!searchQuery.contentEquals("")) {
                    String query = searchQuery.toLowerCase();
                    try {
                        JSONArray motionZones = device.motionZones;
                        for (int i = 0; i < motionZones.length(); i++) {
                            String zone = motionZones.getString(i);
                            if (zone.toLowerCase().contains(query)) {
                                // Matches are joined with commas and the trailing comma is cut
                                // below. For example, zones "Front Door", "Garage" and "Door Side"
                                // with query "door" give "Front Door,Door Side".
                                tagText += zone + ",";
                            }
                        }
                    } catch (Exception e) {
                        e.getMessage();
                        // A failure while reading zones drops any partial list, so the tags area
                        // ends up hidden.
                        tagText = "";
                    }
                    if (!tagText.contentEquals("")) {
                        tagText = tagText.substring(0, tagText.length() - 1);
                    }
                }
                deviceViewHolder.tagsText.setText(tagText);
                if (tagText.contentEquals("")) {
                    // INVISIBLE rather than GONE keeps the tags area's space in the layout whether
                    // or not there are tags.
                    deviceViewHolder.tagsContainer.setVisibility(View.INVISIBLE);
                } else {
                    deviceViewHolder.tagsContainer.setVisibility(View.VISIBLE);
                }
            } else {
                deviceViewHolder.tagsContainer.setVisibility(View.INVISIBLE);
            }

            // Filled cloud when motionEnabled is set, outline otherwise; CloudToggleTask sets the
            // same two drawables after a toggle.
            if (device.motionEnabled) {
                deviceViewHolder.cloudIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.cloud_filled_grey));
            } else {
                deviceViewHolder.cloudIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.cloud_grey));
            }

            // The HDMI icon appears only for devices that are active and cloud-enabled and for
            // which belongsToCurrentUser() or hasSpeaker holds. recordingEnabled dims it to 20%
            // opacity, and hdmiEnabled picks the on or off image.
            deviceViewHolder.hdmiIcon.setVisibility(
                    (device.isActiveStatus()  &&
                            device.cloudEnabled &&
                            (device.belongsToCurrentUser() || device.hasSpeaker)) ?
                            View.VISIBLE :
                            View.GONE
            );
            deviceViewHolder.hdmiIcon.setAlpha((device.recordingEnabled) ? 0.2f : 1.0f);
            deviceViewHolder.hdmiIcon.setImageDrawable((device.hdmiEnabled) ?
                    activity.getResources().getDrawable(R.drawable.videoloft_monitor_on) :
                    activity.getResources().getDrawable(R.drawable.videoloft_monitor_off)
            );

            // The container's layout params are changed in place, so its parent must be a
            // RelativeLayout. Margins are 5dp with both bars in modes 0 and 1, and 1dp with no
            // bars in mode 2. Both are converted by screen density, so 5dp becomes 10 pixels at
            // density 2.
            if (filterMode == DEFAULT_MODE || filterMode == 1) {
                RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) deviceViewHolder.container.getLayoutParams();
                int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics());
                parentParams.setMargins(margins, margins, margins, margins);
                deviceViewHolder.topBar.setVisibility(View.VISIBLE);
                deviceViewHolder.bottomBar.setVisibility(View.VISIBLE);
                deviceViewHolder.innerContainer.setBackgroundResource(0);
            } else if (filterMode == 2) {
                int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics());

                RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) deviceViewHolder.container.getLayoutParams();
                parentParams.setMargins(margins, margins, margins, margins);
                deviceViewHolder.topBar.setVisibility(View.GONE);
                deviceViewHolder.bottomBar.setVisibility(View.GONE);
                deviceViewHolder.innerContainer.setBackgroundResource(0);
            }

            if (editMode) {
                deviceViewHolder.moveRemoveContainer.setVisibility(View.VISIBLE);
                // The delete listener gets the device's index in
                // AccountManager.instance.visibleCameras rather than the adapter position, because
                // a search makes the two differ.
                int index = AccountManager.instance.visibleCameras.indexOf(device);

                deviceViewHolder.removeButton.setOnClickListener(new DeleteClickListener(this, index));
                deviceViewHolder.removeButton.setClickable(true);
            } else {
                deviceViewHolder.moveRemoveContainer.setVisibility(View.INVISIBLE);
            }

            PelvilorUtils.updateBatteryIndicator(activity, deviceViewHolder.plugIcon, deviceViewHolder.batteryIcon, false, deviceViewHolder.batteryText,
                    Color.BLACK, device.batteryLevel, device.mainsPowered, device.stalePower);

            // ////////////////////// THUMBNAILS /////////////////////////
            String monitorUrl = null;

            if (device.lastThumb != null && !device.lastThumb.isEmpty()) {
                // The URL joins the host, "/getthumb/", the full device id, the thumb id and the
                // auth token with slashes. It stays null while the device has no thumb.
                monitorUrl = device.host + "/getthumb/" + device.deviceId + "/" + device.lastThumb + "/" + AccountManager.instance.authToken;
            }
            ImageView monitor = deviceViewHolder.thumbnail;

            if (monitor != null) {
                // With no thumb the placeholder is shown and the holder's loaded ids are reset to
                // "0", so the next real thumb counts as new. A capture is also requested unless
                // statusCode is 2.
                if (monitorUrl == null) {
                    monitor.setImageDrawable(activity.getResources().getDrawable(R.drawable.nocamera));
                    deviceViewHolder.loadedThumbId = "0";
                    deviceViewHolder.loadedDeviceId = "0";
                    if (device.statusCode != 2) {
                        PelvilorUtils.requestDeviceAction(device, "/capturethumb");
                    }
                }

                // Reload only when the thumbnail or the device shown in this holder changed
                if (null != device.lastThumb && !device.lastThumb.isEmpty() && null != deviceViewHolder.loadedThumbId) {
                    // Reloads only when the numeric thumb id or the device id differs from what
                    // the holder last loaded. A holder showing thumb "40" of device "12.1" skips a
                    // rebind with the same pair, but loads when the thumb becomes "41" or the
                    // holder is recycled for another device. Both lastThumb and loadedThumbId must
                    // parse as integers.
                    if (Integer.parseInt(device.lastThumb) != Integer.parseInt(deviceViewHolder.loadedThumbId) || !device.deviceId.contentEquals(deviceViewHolder.loadedDeviceId)) {
                        // The loaded ids are recorded before the download finishes, so a rebind
                        // during the download does not start a second load for the same thumb.
                        deviceViewHolder.loadedDeviceId = device.deviceId;
                        deviceViewHolder.loadedThumbId = device.lastThumb;
                        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
                        optionsBuilder.showImageForEmptyUri(R.drawable.nocamera);
                        optionsBuilder.showImageOnFail(R.drawable.nocamera);
                        // The downloader gets the auth headers, an empty URL or a failed load
                        // falls back to the placeholder, and results are cached in memory and on
                        // disk.
                        optionsBuilder.extraForDownloader(ImageLoaderHelper.authHeaders());
                        optionsBuilder.delayBeforeLoading(0);
                        optionsBuilder.cacheInMemory(true);
                        optionsBuilder.cacheOnDisk(true);
                        ImageLoaderHelper.getImageLoader().displayImage(monitorUrl, monitor, optionsBuilder.build(),
                                new ClipThumbnailCallback(deviceViewHolder)
                        );
                    }
                }
            }

            // The settings and cloud listeners both take the adapter position;
            // DeviceCloudClickListener uses it as an index into
            // AccountManager.instance.visibleCameras.
            deviceViewHolder.menuButton.setOnClickListener(new SettingsClickListener(this, position));
                PelvilorUtils.postViewUpdate(deviceViewHolder.menuButton.getRootView(), deviceViewHolder.menuButton, 75);

            deviceViewHolder.cloudIcon.setOnClickListener(new DeviceCloudClickListener(this, position));
                PelvilorUtils.postViewUpdate(deviceViewHolder.cloudIcon.getRootView(), deviceViewHolder.cloudIcon, 75);

            CameraDevice.setViewVisible(View.VISIBLE, deviceViewHolder.cloudIcon, device.belongsToCurrentUser());


            // The menu button is made invisible rather than gone for devices with nightVision set,
            // so the row keeps its layout.
            if (!device.nightVision) {
                deviceViewHolder.menuButton.setVisibility(View.VISIBLE);
            } else {
                deviceViewHolder.menuButton.setVisibility(View.INVISIBLE);
            }

        } else if (baseHolder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) baseHolder;
            AccountManager AM = AccountManager.instance;
            // Hidden cameras take priority, and the footer then offers "show all". Otherwise it
            // offers "hide offline" when any visible camera has status 1, 2 or 9, and it is hidden
            // when none does.
            if (AM.hiddenCameraIds.size() > 0) {
                footerViewHolder.footerText.setVisibility(View.VISIBLE);
                footerViewHolder.footerText.setText(R.string.show_all);
            } else {
                boolean show = false;
                for (CameraDevice d : AccountManager.instance.visibleCameras) {
                    // Status 2 or 9 ends the scan early. Status 1 sets the flag but the scan goes
                    // on, which gives the same result.
                    if (d.statusCode == 2 || d.statusCode == 9) {
                        show = true;
                        break;
                    } else if (d.statusCode == 1) {//offline show button
                        show = true;
                    }
                }

                if (show) {
                    footerViewHolder.footerText.setVisibility(View.VISIBLE);
                    footerViewHolder.footerText.setText(R.string.hide_offline);
                } else {
                    footerViewHolder.footerText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemView;

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // View type 1 inflates the footer layout; 0 and every other value inflate a device row.
        if (viewType == DEFAULT_MODE) {
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.layout_device_item, null);
            itemView = new DeviceViewHolder(view);
        } else if (viewType == 1) {
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.footer, null);
            itemView = new FooterViewHolder(view);
        } else {
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.layout_device_item, null);
            itemView = new DeviceViewHolder(view);
        }

        return itemView;

    }

    /**
     * Common base for both row holders, so the adapter and the drag callbacks can cast any holder
     * to one type.
     */
    public static class BaseViewHolder extends AbstractDraggableItemViewHolder {
        public BaseViewHolder(View v) {
            super(v);
        }

    }

    /**
     * Holds the views of one device row, plus the ids of the thumbnail currently loaded into it.
     */
    public static final class DeviceViewHolder extends BaseViewHolder {
        public final TextView phoneName;
        public final TextView stateText;
        public final RelativeLayout container;
        public final RelativeLayout topBar;
        public final RelativeLayout bottomBar;
        public final RelativeLayout innerContainer;
        public final ImageView plugIcon;
        public final ImageView batteryIcon;
        public final ImageView menuButton;
        public final ImageView cloudIcon;
        public final ProgressBar progressBar;
        public final ImageView thumbnail;
        public final ConstraintLayout moveRemoveContainer;
        public final TextView batteryText;
        public final ImageView removeButton;
        public final ImageView hdmiIcon;
        public final TextView tagsText;
        public final ConstraintLayout tagsContainer;
        /**
         * Both start as "0", the values the no-thumbnail path also writes, so the first bind with
         * a real thumbnail triggers a load unless both of its ids are themselves "0".
         */
        public String loadedThumbId = "0";
        public String loadedDeviceId = "0";

        public DeviceViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(com.google.android.material.R.id.container);
            phoneName = (TextView) view.findViewById(R.id.phonename);
            stateText = (TextView) MiscHelpers.applyTypefaceAndFind(1, phoneName, view, R.id.state);
            TextView deviceId = (TextView) MiscHelpers.applyTypefaceAndFind(2, stateText, view, R.id.id);
            thumbnail = (ImageView) view.findViewById(R.id.thumbImage);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
            menuButton = (ImageView) view.findViewById(R.id.imageView1);
            cloudIcon = (ImageView) view.findViewById(R.id.cloudImageView);
            plugIcon = (ImageView) view.findViewById(R.id.plug);
            batteryIcon = (ImageView) view.findViewById(R.id.batterylevel);
            topBar = (RelativeLayout) view.findViewById(R.id.topBar);
            bottomBar = (RelativeLayout) view.findViewById(R.id.bottomBar);
            innerContainer = (RelativeLayout) view.findViewById(R.id.innerContainer);
            batteryText = (TextView) view.findViewById(R.id.batteryLevelPercentage);
            moveRemoveContainer = (ConstraintLayout) view.findViewById(R.id.moveRemoveContainer);
            LinearLayout innerMoveRemoveContainer = (LinearLayout) view.findViewById(R.id.innerMoveRemoveContainer);
            ImageView moveRemoveSeparator = (ImageView) view.findViewById(R.id.moveRemoveSeparator);
            ImageView moveButton = (ImageView) view.findViewById(R.id.moveButton);
            removeButton = (ImageView) view.findViewById(R.id.removeButton);
            hdmiIcon = (ImageView) view.findViewById(R.id.hdmiIcon);


            tagsContainer = (ConstraintLayout) MiscHelpers.applyTypefaceAndFind(0, batteryText, view, R.id.tagsContainer);

            tagsText = (TextView) view.findViewById(R.id.tagsTextView);
        }

    }

    /**
     * Footer row with a single text that onBindViewHolder sets to "show all" or "hide offline", or
     * hides.
     */
    public static final class FooterViewHolder extends BaseViewHolder {

        public final TextView footerText;

        public FooterViewHolder(View view) {
            super(view);
            footerText = (TextView) view.findViewById(R.id.footer_1);
        }

    }


}
