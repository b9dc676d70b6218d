/*
 * Turns the XAddrs of one probe match into an OnvifCamera by sending a date-and-time request to
 * each address and keeping the ones that answer. The camera is returned only when at least one
 * address answered; otherwise, or for a null array, the result is null.
 */
package app.onvif;

import app.pelvilor.util.PelvilorUtils;

public final class DeviceFactory {

    public static final int SUCCESS = 0;

    public static OnvifCamera buildDevice(String[] xAddrs) {

        final OnvifCamera device = new OnvifCamera();

        if (xAddrs != null) {

            String hostAddress = "";

            for (final String addr : xAddrs) {

                // A link-local address sets useHostAddress, so that if a request then succeeds,
                // that address is remembered as the preferred host.
                if (PelvilorUtils.isLinkLocalAddress(addr)) {
                    device.useHostAddress = true;
                }
                device.hostAddress = addr;
                device.probing = false;

                {
                    final int result
                            = OnvifRequest.getDateAndTime(device);

                    if (result == SUCCESS) {
                        device.addresses.add(addr);

                        if (device.useHostAddress) {

                            device.useHostAddress = false;
                            hostAddress = addr;
                        }
                    }
                }
                device.probing = true;
            }

            // A remembered address wins and keeps useHostAddress set; otherwise the first
            // answering address becomes hostAddress.
            if (!hostAddress.isEmpty()) {
                device.hostAddress = hostAddress;
                device.useHostAddress = true;
            } else if (device.addresses.size() > 0) {
                device.hostAddress
                        = (String) device.addresses.get(0);
            }
        }
        if (device.addresses.size() > 0) {
            return device; // success
        }
        return null;
    }
}
