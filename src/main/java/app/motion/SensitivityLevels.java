/*
 * Eleven motion levels, indexed by sensitivity 0 to 10; updateThresholds takes the threshold from
 * here.
 */
package app.motion;

public interface SensitivityLevels {

    static public final int[] thresholds = new int[] {
        0, 6, 8, 11, 14, 17, 20, 26, 46, 68, 100
    };
}
