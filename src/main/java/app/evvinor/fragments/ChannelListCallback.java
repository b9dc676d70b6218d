/*
 * Handles the HTTP response of a connection test for a recorder added by IP and turns its channel
 * list into one CameraDevice per channel. onResponse sends the test event, switches the host
 * address to the IPv6 address when the response contains "200 OK", and otherwise leaves it as it
 * was. It then copies credentials, ports, addresses and discovery fields from responseJson into a
 * new device for each id in channelIds, appending them to channels. After the last id the list
 * goes to the fragment's OnDevicesAddedListener; an exception while reading an id or building a
 * device ends the loop without delivering anything.
 */
package app.evvinor.fragments;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.camera3.CameraDevice;
import app.devicesetup.ResponseHandler;

public final class ChannelListCallback implements ResponseHandler {

    public final AddDvrViaIpFragment fragment;
    public final InetAddress address;
    public final CameraDevice device;
    public final JSONArray channelIds;
    public final JSONObject responseJson;
    /**
     * List supplied by the caller; onResponse only appends to it, so any entries already present
     * are delivered along with the new channels.
     */
    public final List channels;

    public ChannelListCallback(AddDvrViaIpFragment fragment, InetAddress inetaddress, CameraDevice camera3, JSONArray jsonarray, JSONObject jsonobject, ArrayList arraylist) {
        this.fragment = fragment;
        address = inetaddress;
        device = camera3;
        channelIds = jsonarray;
        responseJson = jsonobject;
        channels = arraylist;
    }

    @Override
    public final void onResponse(String s) {
        JSONArray jsonarray = channelIds;
        JSONObject jsonobject = responseJson;
        JSONObject resultJson = new JSONObject();
        JSONArray dataArray = new JSONArray();
        InetAddress inetaddress = address;
        StringBuilder stringbuilder = (new StringBuilder()).append("ipv4_address: ");
        CameraDevice camera3 = device;
        dataArray.put(stringbuilder.append(inetaddress).toString());
        dataArray.put((new StringBuilder()).append("ipv6_address: ").append(camera3.routerAddress).toString());
        dataArray.put((new StringBuilder()).append("response: ").append(s).toString());
        try {
            resultJson.put("data", dataArray);
        } catch (JSONException jsonexception) {
            jsonexception.toString();
        }
        AddDvrViaIpFragment fragment = this.fragment;
        // Sent before routerAddress is overwritten on the next line, so the event carries the
        // device's earlier routerAddress.
        fragment.getInstallationActivity().sendEvent("connection_test_ipv6", camera3, null);
        // Replaced with the address this callback was built with; every channel device below
        // copies it.
        camera3.routerAddress = inetaddress;
        boolean flag;
        // A null or empty response, or one without "200 OK", counts as failure and leaves
        // hostAddress unchanged.
        if (s != null && !s.isEmpty() && s.contains("200 OK"))
            flag = true;
        else
            flag = false;
        if (flag) {
            camera3.hostAddress = camera3.ipv6Address;
            fragment.getInstallationActivity().sendEvent("add_ip_using_ipv6", camera3, null);
        } else  {
            fragment.getInstallationActivity().sendEvent("add_ip_using_ipv4", camera3, null);
        }
        // The loop has no exit condition; it ends only at a return, either after the last index
        // with the list delivered or on an exception with nothing delivered.
        for(int index = 0; ;index++) {
            int length;
            Exception exception;
            try {
                length = jsonarray.length();
            } catch (Exception lengthException) {
                exception = lengthException;
                // A failure to read the array length aborts without notifying the listener.
                return;
            }
            List list = channels;
            if (index >= length) {
                try {
                    // listener is null once the fragment detaches; the resulting exception is
                    // caught here and the list is dropped.
                    fragment.listener.onDevicesAdded(list);
                } catch (Exception listenerException) {
                    exception = listenerException;
                }
                return;
            }
            try {
                int channel = jsonarray.getInt(index);
                // The channel address is the long serial plus a two-digit channel number, so
                // serial "ABC" and channel 3 give "ABC@03-CA"; a missing serial gives an empty
                // string before "@".
                String s1 = String.format("%s@%02d-CA", new Object[] { jsonobject.optString("long_serial"), Integer.valueOf(channel) });
                CameraDevice channelDevice = new CameraDevice();
                channelDevice.deviceType = "XVR";
                channelDevice.ipAddress = s1;
                channelDevice.streaming = true;
                channelDevice.secure = true;
                channelDevice.channelNumber = channel;
                channelDevice.username = camera3.username;
                channelDevice.password = camera3.password;
                channelDevice.port = camera3.port;
                channelDevice.httpPort = camera3.httpPort;
                channelDevice.connected = camera3.connected;
                channelDevice.routerAddress = camera3.routerAddress;
                channelDevice.hostAddress = camera3.hostAddress;
                channelDevice.ipv4Address = camera3.ipv4Address;
                channelDevice.manufacturer = jsonobject.optString("manufacturer");
                channelDevice.imageUri = jsonobject.optString("image_url_thumb");
                // optBoolean yields false for a missing key, so a response without "supported"
                // leaves the channel disabled.
                channelDevice.enabled = jsonobject.optBoolean("supported");
                channelDevice.upgraded = jsonobject.optBoolean("supported_ca");
                channelDevice.displayCa = jsonobject.optBoolean("display_ca");
                channelDevice.model2 = jsonobject.optString("model");
                channelDevice.serialNumber = jsonobject.optString("long_serial");
                channelDevice.shortSerial = jsonobject.optString("short_serial");
                channelDevice.location = jsonobject.optString("firmware_brand");
                channelDevice.displayName = jsonobject.optString("friendly_model_name");
                // Overrides the connected value copied above: it is true only when
                // findMatchingDevice finds a device for this channel with the "-CA" suffix.
                channelDevice.connected = CameraDevice.findMatchingDevice(channelDevice, "-CA") != null;
                list.add(channelDevice);
            } catch (Exception channelException) {
                exception = channelException;
                return;
            }
        }
    }

}
