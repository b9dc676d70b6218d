package app.probe;

/**
 * Settings of one WS-Discovery scan, filled in by the scanner before the probes are built.
 */
public final class ScanSettingsBuilder {
    public final Config config = new Config();

    public static final class Config {
        /** Milliseconds each probe round listens for replies. */
        public int timeout = 4000;
        /** Probe rounds after the first one. */
        public int retries = 0;
        public ScanCallback callback;
    }
}
