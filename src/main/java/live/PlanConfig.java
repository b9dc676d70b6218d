package live;

/**
 * Plan-dependent feature locks read by the settings screen. The current configuration is a single
 * shared instance; with nothing locking a feature, every lock is off (the feature is available).
 */
public final class PlanConfig {
    public static final PlanConfig current = new PlanConfig();

    /** When set, turning record-on-motion off (continuous recording) leads to the upgrade offer. */
    public boolean continuousRecordingLocked;
}
