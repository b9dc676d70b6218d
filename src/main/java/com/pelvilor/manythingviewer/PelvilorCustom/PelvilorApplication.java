package com.pelvilor.manythingviewer.PelvilorCustom;

import android.content.Context;

import o0.b_2;

import app.core2.AnalyticsLogger;

public class PelvilorApplication extends b_2 {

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
