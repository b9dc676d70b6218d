/*
 * Receives address answers for one resolved host, records them on its device and hands the device
 * to the discovery's tracker. A single instance serves both the A and AAAA queries.
 */
package app.camera3;

import com.github.druk.dnssd.DNSSDService;
import com.github.druk.dnssd.QueryListener;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Objects;

public final class DnssdQueryListener implements QueryListener
{
    public final DnssdDiscovery owner;
    public final CameraDevice device;

    public DnssdQueryListener(DnssdDiscovery owner, String serviceName, CameraDevice device)
    {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final void queryAnswered(DNSSDService query, int flags, int ifIndex, String fullName, int rrtype, int rrclass, InetAddress address, int ttl) {
        Objects.toString(query);

        if (address instanceof Inet4Address) {
            // Only the latest answer of each address family is kept in these fields. addressList
            // keeps every answer.
            device.ipv4Address = address.getHostAddress();
        } else if (address instanceof Inet6Address) {
            device.ipv6Address = address.getHostAddress();
        }
        // link-local IPv6 addresses go to the front of the list
        if (address instanceof Inet6Address && "fe80".equals(address.getHostAddress().split("::")[0].toLowerCase())) {
            // The test compares the text before the first "::" with "fe80" ignoring case. For
            // "FE80::1" the address goes to index 0, ahead of every earlier entry.
            device.addressList.add(0, address);
        } else {
            device.addressList.add(address);
        }
        // Runs on every answer, not once per device.
        owner.deviceTracker.addDevice(device);
    }

    @Override
    public final void operationFailed(DNSSDService service, int errorCode) {
    }
}
