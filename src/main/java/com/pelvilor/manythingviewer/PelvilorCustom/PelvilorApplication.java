package com.pelvilor.manythingviewer.PelvilorCustom;

import android.app.Application;
import android.content.Context;

import app.core2.AnalyticsLogger;

// The base was MultiDexApplication, whose install step does nothing at minSdk 21.
public class PelvilorApplication extends Application {

    /**
     * Stays null until onCreate has run; static callers such as LicenseChecker.describeLicense
     * depend on it.
     */
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public final void onCreate(){
        super.onCreate();
        // Set before the logger starts, so code run inside init can already read appContext.
        PelvilorApplication.appContext = getApplicationContext();
        AnalyticsLogger.init(this);
    }
}
