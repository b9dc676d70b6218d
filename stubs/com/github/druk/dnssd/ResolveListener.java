// Stand-in for com.github.druk.dnssd (RxDNSSD family, served by no registry), built on JmDNS 3.5.12.
package com.github.druk.dnssd;

import java.util.Map;

public interface ResolveListener {
    void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port, Map<String, String> txtRecord);

    void operationFailed(DNSSDService service, int errorCode);
}
