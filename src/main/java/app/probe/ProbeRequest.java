package app.probe;

/**
 * One WS-Discovery reply received for a probe: the SOAP text, with the namespace prefixes of its
 * element names removed (see AddressProbe.stripPrefixes).
 */
public final class ProbeRequest {
    public final String payload;

    public ProbeRequest(String payload) {
        this.payload = payload;
    }
}
