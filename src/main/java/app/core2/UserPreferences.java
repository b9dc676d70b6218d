/*
 * Holds the app's private user preferences file with one editor made up front, the user's name and
 * token, and a list of camera devices that can be searched by id.
 */
package app.core2;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.util.ArrayList;

public final class UserPreferences
{
    public final SharedPreferences.Editor prefsEditor;
    public final SharedPreferences prefs;
    public final ElapsedTracker cache = new ElapsedTracker();
    public final ArrayList<CameraDevice> entries = new ArrayList<>();
    public final ArrayList<String> entryList = new ArrayList<>();

    public String userName;
    public String userToken;

    public UserPreferences()
    {
        prefs = PelvilorApplication.appContext.getSharedPreferences("pelvilor_user_preferences", Context.MODE_PRIVATE);
        // One editor is shared for the object's lifetime. Changes made through it reach the file
        // only when apply or commit is called.
        prefsEditor = this.prefs.edit();
    }

    /**
     * Scans entries in order and returns the first device whose deviceId equals id, or null when
     * none match. id must not be null, since equals is called on it.
     */
    public CameraDevice findEntry(String id)
    {
        for (CameraDevice camera : entries)
        {
            if (id.equals(camera.deviceId))
            {
                return camera;
            }
        }

        return null;
    }
}
