// Stand-in for com.github.druk.dnssd (RxDNSSD family, served by no registry), built on JmDNS 3.5.12.
package com.github.druk.dnssd;

/** A running browse, resolve or query; stop() ends it. */
public interface DNSSDService {
    void stop();
}
