// Stand-in for com.github.druk.dnssd (RxDNSSD family, served by no registry), built on JmDNS 3.5.12.
package com.github.druk.dnssd;

import android.content.Context;

/** The system-daemon variant; here the same JmDNS engine as DNSSDEmbedded, the Context is not needed. */
public class DNSSDBindable extends DNSSD {
    public DNSSDBindable(Context context) {
    }
}
