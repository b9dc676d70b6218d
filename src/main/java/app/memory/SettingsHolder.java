package app.memory;

import android.content.res.Resources;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.util.ArrayList;

public final class SettingsHolder {

    /**
     * Buffers stay referenced from this static list, so they cannot be collected while the class
     * is loaded.
     */
    public static final ArrayList<byte[]> retainedBuffers = new ArrayList<>();

    /**
     * Read once at class load, so PelvilorApplication.appContext must already be set.
     */
    public static final Resources appResources = PelvilorApplication.appContext.getResources();

    public static boolean stopRequested = false;

}
