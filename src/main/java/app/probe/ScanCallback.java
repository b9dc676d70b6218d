package app.probe;

/**
 * Listener of an ONVIF WS-Discovery scan.
 */
public interface ScanCallback {
    /** Reports that a scan starts; the scanner forwards it to its view. */
    void onRescan();

    /** A probe match arrived; called once per distinct reply after all probes have ended. */
    void onProbeMatch(ProbeRequest response);
}
