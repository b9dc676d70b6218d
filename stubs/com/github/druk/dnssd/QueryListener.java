// Stand-in for com.github.druk.dnssd (RxDNSSD family, served by no registry), built on JmDNS 3.5.12.
package com.github.druk.dnssd;

import java.net.InetAddress;

public interface QueryListener {
    void queryAnswered(DNSSDService query, int flags, int ifIndex, String fullName, int rrtype, int rrclass, InetAddress address, int ttl);

    void operationFailed(DNSSDService service, int errorCode);
}
