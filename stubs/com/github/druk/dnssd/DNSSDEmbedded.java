// Stand-in for com.github.druk.dnssd (RxDNSSD family, served by no registry), built on JmDNS 3.5.12.
package com.github.druk.dnssd;

/** The in-process responder variant; here the same JmDNS engine as DNSSDBindable. */
public class DNSSDEmbedded extends DNSSD {
    public DNSSDEmbedded() {
    }
}
