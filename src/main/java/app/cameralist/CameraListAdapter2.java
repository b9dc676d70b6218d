/*
 * Holds camera devices in a master list, kept sorted by CameraComparator, and shows a filtered
 * view of it in a RecyclerView. Devices enter through addDevice, which screens them with
 * checkDuplicate, or through insertDevice, which rejects matches on host and channel. Both paths
 * re-sort the list and call the change listener. The item count, binding and row updates each
 * recompute getFilteredItems. The add methods and the selection queries are synchronized on the
 * adapter, while getFilteredItems and the RecyclerView callbacks are not.
 */
package app.cameralist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.adapter.DeviceViewHolder;
import app.camera3.CameraDevice;
import app.onvif.OnvifCamera;
import app.util.TimeUtils;

public final class CameraListAdapter2 extends RecyclerView.Adapter {

    /**
     * "debug" returns the raw list, and the empty string drops only hidden and stale devices.
     */
    public String filter = "";
    /**
     * When true, getItemCount reports zero rows whatever items holds.
     */
    public boolean hideAll = false;

    public final DeviceViewHolder.DeviceActions listener;
    public final OnDataChangedListener changeListener;

    public final CameraComparator comparator = new CameraComparator(this);
    public final CameraDevice favorite;
    public final ArrayList<CameraDevice> items = new ArrayList<>();

    public final boolean editable;

    public CameraListAdapter2(CameraDevice favorite, OnDataChangedListener callback,
                              DeviceViewHolder.DeviceActions listener, boolean editable) {
        super();

        this.favorite = favorite;
        this.listener = listener;
        this.changeListener = callback;
        this.editable = editable;
    }

    public static int compareIpAddress(CameraDevice a, CameraDevice b) {
        String d1Split[] = {"255", "255", "255", "255"};
        String d2Split[] = {"255", "255", "255", "255"};
        int comparison = 0;

        try {
            if (a.ipv4Address != null && !a.ipv4Address.isEmpty()) d1Split = a.ipv4Address.split("\\.");
            if (b.ipv4Address != null && !b.ipv4Address.isEmpty()) d2Split = b.ipv4Address.split("\\.");

            if (d1Split.length == 4 && d2Split.length == 4) {
                if(Integer.parseInt(d1Split[3]) > Integer.parseInt(d2Split[3])) {
                    comparison = 1;
                } else if (Integer.parseInt(d1Split[3]) < Integer.parseInt(d2Split[3])) {
                    comparison = -1;
                }
            } else if (d1Split.length < d2Split.length) {
                comparison = 1;
            } else if (d1Split.length > d2Split.length) {
                comparison = -1;
            }
        } catch (Exception e) {
            e.toString();
        }

        return comparison;
    }

    /**
     * Adds the device only when checkDuplicate accepts it, then re-sorts and notifies. Afterwards
     * hidden is cleared on any non-null device, whether accepted or not.
     */
    public synchronized void addDevice(CameraDevice a) {
        if (checkDuplicate(a)) {
            items.add(a);

            Collections.sort(items, this.comparator);

            changeListener.notifyChanged();
        }

        if (a != null) {
            a.hidden = false;
        }
    }

    /**
     * Rejects a when an existing item has the same channel number and also shares something with
     * it. That is either the same hostAddress, or the host parsed from a's URL equal to that
     * item's emptyValue. For two ONVIF cameras it can also be a known ONVIF address match in
     * either direction. Otherwise a is inserted, the list re-sorted and the listener notified.
     */
    public synchronized void insertDevice(final CameraDevice a) {
        int i = 0;

        for (CameraDevice b : items) {
            boolean sameDevice = false;

            try {
                if (!b.emptyValue.isEmpty()) {
                    // A malformed URL only rules out the host match; the plain hostAddress
                    // comparison below still applies.
                    URL url = new URL(a.hostAddress);

                    sameDevice = url.getHost().equals(b.emptyValue);
                }
            } catch (MalformedURLException e) {
                sameDevice = false;
            }

            if (sameDevice || b.hostAddress.equals(a.hostAddress)) {
                if (b.channelNumber == a.channelNumber) {
                    // 중복
                    return;
                }
            }

            if (b instanceof OnvifCamera && a instanceof OnvifCamera) {
                if (CameraDevice.isKnownOnvifAddress((OnvifCamera) b, a)) {
                    if (b.channelNumber == a.channelNumber) {
                        // 중복
                        return;
                    }
                }
            }

            if (b instanceof OnvifCamera && a instanceof OnvifCamera) {
                if (CameraDevice.isKnownOnvifAddress((OnvifCamera) a, b)) {
                    if (b.channelNumber == a.channelNumber) {
                        // 중복
                        return;
                    }
                }
            }
        }

        // The insertion index is the count of leading connected items. For example, connected,
        // connected, offline gives index 2, and the sort then settles the final place.
        for (CameraDevice b : items) {
            if (!b.connected) {
                break;
            }

            i++;
        }

        items.add(i, a);

        Collections.sort(items, this.comparator);

        changeListener.notifyChanged();
    }

    /**
     * Behaves exactly like insertDevice. A matching device leaves the list unchanged, and no
     * existing entry is replaced.
     */
    public synchronized void addOrReplace(CameraDevice a) {
        insertDevice(a);
    }

    /**
     * With filter "debug" this returns the master list itself, so changes to the result change the
     * adapter. Otherwise it iterates a CopyOnWriteArrayList snapshot and skips hidden and stale
     * devices.
     */
    public ArrayList<CameraDevice> getFilteredItems() {
        if (this.filter.contentEquals("debug")) {
            return items;
        }

        final ArrayList<CameraDevice> output = new ArrayList<>();
        final CopyOnWriteArrayList<CameraDevice> items = new CopyOnWriteArrayList<>(this.items);

        if (this.filter.contentEquals("")) {
            for (CameraDevice f : items) {
                if (f.hidden) continue;

                if (f.isStale()) continue;

                output.add(f);
            }
        } else {
            // The lower-cased term is checked as a substring of each text field, with null fields
            // read as empty. For example, "192.168" keeps any device whose IPv4 contains it. The
            // exact term "testpleasewait" keeps every remaining device. Any ONVIF camera matches a
            // term contained in "onvif", such as "onv".
            final String term = this.filter.toLowerCase();

            List<String> items2 = new ArrayList<>();

            for (CameraDevice g : items) {
                if (g.hidden) continue;

                if (g.isStale()) continue;

                final String serialNumber = (g.serialNumber != null) ? g.serialNumber : "";
                final String serialNumberShort = (g.shortSerial != null) ? g.shortSerial : "";
                final String modelName = (g.modelName != null) ? g.modelName : "";
                final String model2 = (g.model2 != null) ? g.model2 : "";
                final String displayName = (g.displayName != null) ? g.displayName : "";
                final String manufacturer = (g.manufacturer != null) ? g.manufacturer : "";
                final String ipv4 = (g.ipv4Address != null) ? g.ipv4Address : "";
                final String ipv6 = (g.ipv6Address != null) ? g.ipv6Address : "";
                final String mac = (g.macAddress != null) ? g.macAddress : "";
                final String shadowId = (g.shadowId != null) ? g.shadowId : "";
                final String extra = (g.name != null) ? g.name : "";
                final String installStatus = (g.getInstallStatus() != null) ? g.getInstallStatus() : "";

                if (serialNumber.toLowerCase().contains(term) ||
                        serialNumberShort.toLowerCase().contains(term) ||
                        modelName.toLowerCase().contains(term) ||
                        model2.toLowerCase().contains(term) ||
                        displayName.toLowerCase().contains(term) ||
                        manufacturer.toLowerCase().contains(term) ||
                        ipv4.toLowerCase().contains(term) ||
                        ipv6.toLowerCase().contains(term) ||
                        mac.toLowerCase().contains(term) ||
                        shadowId.toLowerCase().contains(term) ||
                        extra.toLowerCase().contains(term) ||
                        installStatus.toLowerCase().contains(term) ||
                        "testpleasewait".toLowerCase().contentEquals(term) ||
                        (g instanceof OnvifCamera && "onvif".contains(term))
                ) {
                    output.add(g);
                }
            }
        }

        return output;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    // Redraws the row showing this device, if it is in the filtered list.
    public void updateItem(CameraDevice a) {
        int position = getFilteredItems().indexOf(a);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Counts with TimeUtils.countSelected over the filtered rows only, so hidden, stale and
     * non-matching devices are excluded.
     */
    public synchronized int countFiltered() {
        return TimeUtils.countSelected(this.getFilteredItems());
    }

    /**
     * Selected means installRequested, and only devices visible under the current filter are
     * returned.
     */
    public synchronized ArrayList<CameraDevice> getSelectedItems() {
        final ArrayList<CameraDevice> output = new ArrayList<>();

        for (CameraDevice f: this.getFilteredItems()) {
            if (f.installRequested) {
                output.add(f);
            }
        }

        return output;
    }

    /**
     * Returns true when no existing same-kind item is identical to a and a was not itself chosen
     * for hiding. The second loop looks for items identical to a or sharing its non-empty IPv4
     * address (case-insensitive). Pairs without an ONVIF camera are skipped. Otherwise an ONVIF
     * camera with no connection, no cloud availability and no cloud channel is picked, checking a
     * before c. It is marked duplicate and hidden, and the listener is notified. A null a is
     * rejected.
     */
    public boolean checkDuplicate(final CameraDevice a) {
        if (a == null) {
            return false;
        }

        final ArrayList<CameraDevice> items = this.items;
        CameraDevice identical = null;
        CameraDevice d = null;

        // Check identical
        for (CameraDevice b : items) {
            if (!CameraDevice.isSameKind(a, b)) {
                continue;
            }

            if (CameraDevice.areDevicesIdentical(a, b)) {
                identical = b;
                break;
            }
        }

        // Return false if device is a duplicate or identical
        for (CameraDevice c : items) {
            // Skips a's own entry when a is already in the list, so a never matches itself.
            if (a == c) {
                continue;
            }

            boolean ipv4Equal = a.ipv4Address != null && !a.ipv4Address.isEmpty() &&
                    a.ipv4Address.equalsIgnoreCase(c.ipv4Address);

            if (CameraDevice.areDevicesIdentical(a, c) || ipv4Equal) {
                if (a instanceof OnvifCamera && c instanceof OnvifCamera) {
                    if (!a.connected && !a.cloudAvailable && !a.hasCloudChannel()) {
                        String.format("Found ONVIF duplicate: %s", a.shadowId);

                        d = (OnvifCamera) a;
                        break;
                    }

                    if (!c.connected && !c.cloudAvailable && !c.hasCloudChannel()) {
                        String.format("Found ONVIF duplicate: %s", c.shadowId);

                        d = (OnvifCamera) c;
                        break;
                    }
                }

                final OnvifCamera onvifDevice;

                if ((a instanceof OnvifCamera)) {
                    onvifDevice = (OnvifCamera) a;
                } else {
                    onvifDevice = null;
                }

                final OnvifCamera onvifDevice2;

                if (c instanceof OnvifCamera) {
                    onvifDevice2 = (OnvifCamera) c;
                } else {
                    onvifDevice2 = null;
                }

                if (onvifDevice != null || onvifDevice2 != null) {
                    final OnvifCamera onvifCamera = (onvifDevice != null) ? onvifDevice : onvifDevice2;

                    if (onvifCamera.cloudAvailable) {
                        String.format("[findOnvifDuplicate] Duplicate addedByIP: %s", a.displayName);

                        continue;
                    }

                    if (onvifCamera.connected) {
                        String.format("[findOnvifDuplicate] Duplicate installed: %s", a.displayName);

                        continue;
                    }

                    if (onvifCamera.hasCloudChannel()) {
                        String.format("[findOnvifDuplicate] Duplicate hasInstalledChannels: %s", a.displayName);

                        continue;
                    }

                    String.format("[findOnvifDuplicate] Found ONVIF duplicate: %s", a.displayName);

                    d = onvifCamera;
                } else {
                    String.format("[findOnvifDuplicate] Not ONVIF devices");

                    continue;
                }

                break;
            }
        }

        if (d != null) {
            d.duplicate = true;

            // Takes the adapter lock for the hide-and-notify step. Called from addDevice, the lock
            // is already held and simply re-entered.
            synchronized (this) {
                d.hidden = true;
                changeListener.notifyChanged();
            }
        }

        return identical == null && a != d;
    }

    @Override
    public int getItemCount() {
        // The count follows the same filtered list that onBindViewHolder indexes, so positions
        // line up.
        return this.hideAll ? 0 : this.getFilteredItems().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
        CameraDevice device;

        // The filtered list is recomputed here and may differ from the one getItemCount used. An
        // out-of-range position or a failing bind is swallowed, leaving the holder unchanged.
        try {
            device = this.getFilteredItems().get(position);

            viewHolder.bind(device);
        } catch (Exception ignored) {

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.layout_ca_camera_element, parent, false);

        // Every row gets the favorite, action listener and editable flag the adapter was built
        // with, and viewType is ignored.
        return new DeviceViewHolder(contactView, this.favorite, this.listener, this.editable);
    }

    /**
     * Called after each change to the master list and after checkDuplicate hides a device.
     */
    public interface OnDataChangedListener {
        void notifyChanged();
    }
}
