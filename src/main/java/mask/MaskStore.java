package mask;

import android.content.SharedPreferences;

/**
 * The motion mask: which of the 6 x 10 blocks are ignored. Stored as a string of 60 '0'/'1'
 * characters, row by row; '1' masks the block out.
 */
public final class MaskStore {
    public static final String KEY = "MotionMask";
    public static final int ROWS = 6;
    public static final int COLUMNS = 10;

    public static String loadMaskString(SharedPreferences prefs) {
        return prefs != null ? prefs.getString(KEY, "") : "";
    }

    public static boolean[][] parseMask(String mask) {
        boolean[][] result = new boolean[ROWS][COLUMNS];
        if (mask == null) return result;
        for (int i = 0; i < ROWS * COLUMNS && i < mask.length(); i++) {
            result[i / COLUMNS][i % COLUMNS] = mask.charAt(i) == '1';
        }
        return result;
    }
}
