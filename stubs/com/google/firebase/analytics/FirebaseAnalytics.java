// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics). Callers reach its
// measurement client through the obfuscated field a; that client sends nothing anywhere.
package com.google.firebase.analytics;

import android.content.Context;

import com.google.android.gms.internal.measurement.a2_2;

public final class FirebaseAnalytics {
    private static volatile FirebaseAnalytics instance;

    public final a2_2 a;

    private FirebaseAnalytics(a2_2 client) {
        this.a = client;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    instance = new FirebaseAnalytics(new a2_2());
                }
            }
        }
        return instance;
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
    }
}
