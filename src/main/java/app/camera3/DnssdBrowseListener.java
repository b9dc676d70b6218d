/*
 * Browse callback that passes each found service to a DNS-SD resolve, the first step of the chain
 * browse, resolve, address query, device tracker. Every find is reported to the view contract. A
 * resolve setup error goes to onMessage with its code. Lost services and browse failures do
 * nothing here.
 */
package app.camera3;

import com.github.druk.dnssd.BrowseListener;
import com.github.druk.dnssd.DNSSDException;
import com.github.druk.dnssd.DNSSDService;

public final class DnssdBrowseListener implements BrowseListener
{
    public final DnssdDiscovery owner;

    public DnssdBrowseListener(DnssdDiscovery owner) { this.owner = owner; }

    @Override
    public final void serviceFound(DNSSDService browser, int flags, int ifIndex, final String serviceName, final String regType, final String domain)
    {
        // onServiceFound is called on every found service, not once per browse.
        owner.context.onServiceFound();
        try {
            // A new resolve listener per service keeps that service's name for the device built
            // later.
            owner.dnssd.resolve(flags, ifIndex, serviceName, regType, domain, new DnssdResolveListener(owner, serviceName, regType, domain));
        } catch (DNSSDException e) {
            owner.context.onMessage("DNSSD Error code: " + e.getErrorCode());
            e.toString();
        }
    }

    @Override
    public final void serviceLost(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain) {}

    @Override
    public final void operationFailed(DNSSDService service, int errorCode) {
    }
}
