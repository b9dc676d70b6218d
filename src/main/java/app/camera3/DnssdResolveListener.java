/*
 * Turns a resolved DNS-SD service into address queries through DnssdDiscovery.resolveService,
 * keeping the browsed service name for the device. A query setup error goes to the view contract
 * with its code. Resolve failures do nothing here.
 */
package app.camera3;

import com.github.druk.dnssd.DNSSDException;
import com.github.druk.dnssd.DNSSDService;
import com.github.druk.dnssd.ResolveListener;

import java.util.Map;

public final class DnssdResolveListener implements ResolveListener
{
    public final DnssdDiscovery owner;
    public final String serviceName;

    public DnssdResolveListener(DnssdDiscovery owner, String serviceName, String regType, String domain)
    {
        this.owner = owner;
        this.serviceName = serviceName;
    }

    @Override
    public final void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port, Map<String, String> txtRecord) {
        try {
            // The stored browse name, not fullName, becomes the device's modelName.
            DnssdDiscovery.resolveService(owner, ifIndex, serviceName, hostName, port, txtRecord);
        } catch (DNSSDException e) {
            owner.context.onMessage("DNSSD Error code: " + e.getErrorCode());
            e.toString();
        }
    }

    @Override
    public final void operationFailed(DNSSDService service, int errorCode) {
    }
}
