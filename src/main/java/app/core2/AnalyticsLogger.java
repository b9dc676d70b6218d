/*
 * Sends analytics records through a FirebaseAnalytics instance held in a static field. init must
 * run first, because until it does every method below returns at once and records nothing. The
 * four log helpers build a Bundle with a fixed CONTENT_TYPE value and pass it to logEvent.
 * setUserProperty and logScreen make the same null check, build their own object from field a of
 * the instance and hand it to b on that object.
 */
package app.core2;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.a2_2;
import com.google.android.gms.internal.measurement.h1_2;
import com.google.android.gms.internal.measurement.s1_2;
import com.google.android.gms.internal.measurement.t1_2;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsLogger
{
    /**
     * Null until init runs. Each init call replaces it, and the other methods read it without any
     * locking.
     */
    public static FirebaseAnalytics analytics;

    public static void init(Context context)
    {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String item, Bundle params)
    {
        if (analytics == null)
        {
            return; // impossible to log anyway
        }

        // The event name is item, and params goes into the s1_2 unchanged, so the caller decides
        // every extra key in the Bundle.
        a2_2 logger = analytics.a;

        s1_2 event = new s1_2(logger, null, item, params, false);
        logger.b(event);
    }

    public static void logButtonClick(String item)
    {
        Bundle params = new Bundle();
        // For example, logButtonClick("save") sends event "save" with CONTENT_TYPE "button". The
        // other helpers differ only in that string.
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
        logEvent(item, params);
    }

    public static void logPopupView(String item)
    {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "popup");
        logEvent(item, params);
    }

    public static void logEventClick(String item)
    {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "event");
        logEvent(item, params);
    }

    public static void logPageView(String item)
    {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "pageview");
        logEvent(item, params);
    }

    public static void setUserProperty(String name, String value)
    {
        if (analytics == null)
        {
            return; // impossible to log anyway
        }
        a2_2 logger = analytics.a;

        // Uses the same field a, but passes name and value straight through instead of a Bundle.
        t1_2 property = new t1_2(logger, null, name, value, false);
        logger.b(property);
    }

    public static void logScreen(String item)
    {
        if (analytics == null)
        {
            return; // impossible to log anyway
        }
        a2_2 logger = analytics.a;

        h1_2 screen = new h1_2(logger, item, 0);
        logger.b(screen);
    }
}
