package mask;

import android.content.SharedPreferences;

/**
 * The motion mask: which of the 6 x 10 blocks are ignored. Stored per camera facing as the grid the
 * detection zones screen draws: a JSON array of the masked cells' ids, counted from 1 row by row.
 */
public final class MaskStore {
    public static final int ROWS = 6;
    public static final int COLUMNS = 10;

    /** The mask of the camera in use: its stored grid (see getMotionGrid), the cells drawn "don't monitor". */
    public static String loadMaskString(SharedPreferences prefs) {
        return prefs != null ? getMotionGrid(prefs.getBoolean("FrontFacingCamera", false), prefs).toString() : "[]";
    }

    /** A grid's cell ids (counted from 1 row by row) as [row][column]; true masks the block out. */
    public static boolean[][] parseMask(String mask) {
        boolean[][] result = new boolean[ROWS][COLUMNS];
        try {
            org.json.JSONArray ids = new org.json.JSONArray(mask);
            for (int k = 0; k < ids.length(); k++) {
                int id = ids.optInt(k, 0) - 1;
                if (id >= 0 && id < ROWS * COLUMNS) {
                    result[id / COLUMNS][id % COLUMNS] = true;
                }
            }
        } catch (org.json.JSONException e) {
            // no grid: nothing is masked
        }
        return result;
    }

    /** The stored grid ("motionGridFront"/"motionGridBack": a JSON array of cell ids counted from 1 row by row) as sent to the API. */
    public static org.json.JSONArray getMotionGrid(boolean front, SharedPreferences prefs) {
        try {
            return new org.json.JSONArray(prefs.getString(front ? "motionGridFront" : "motionGridBack", "[]"));
        } catch (org.json.JSONException e) {
            return new org.json.JSONArray();
        }
    }

    /** The grid as [column][row] (10 x 6), from the key the FrontFacingCamera preference selects (back when unset). */
    public static boolean[][] loadGrid(SharedPreferences prefs) {
        boolean front = prefs.contains("FrontFacingCamera") && prefs.getBoolean("FrontFacingCamera", false);
        org.json.JSONArray ids = getMotionGrid(front, prefs);
        boolean[][] grid = new boolean[COLUMNS][ROWS];
        for (int k = 0; k < ids.length(); k++) {
            int id = ids.optInt(k, 0) - 1;
            if (id >= 0 && id < ROWS * COLUMNS) {
                grid[id % COLUMNS][id / COLUMNS] = true;
            }
        }
        return grid;
    }

    /** The grid flipped left to right (front cameras are shown mirrored). */
    public static boolean[][] mirror(boolean[][] grid) {
        boolean[][] result = new boolean[grid.length][];
        for (int i = 0; i < grid.length; i++) {
            result[i] = grid[grid.length - 1 - i].clone();
        }
        return result;
    }
}
