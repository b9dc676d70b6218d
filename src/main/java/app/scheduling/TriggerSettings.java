package app.scheduling;

/**
 * The motion trigger chosen for a schedule: 0 software motion, 1 Hikvision (camera) motion,
 * 2 both combined.
 */
public final class TriggerSettings {
    public int motionType;
}
