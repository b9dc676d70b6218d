// Stand-in for the Firebase Analytics measurement SDK interface (obfuscated in the real library, in
// com.google.android.gms.measurement.internal) that the app's AnalyticsBridge implements over the measurement
// client: conditional and plain user properties, event ids, events, screen and app-instance values.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface MeasurementApi {
    List queryList(String scope, String key);

    Map queryValues(String scope, String key, boolean flag);

    long generateId();

    void applyBundle(Bundle bundle);

    void sendBundle(String scope, String key, Bundle bundle);

    String fetchQuickValue();

    String fetchPrimaryValue();

    void pushSecondaryValue(String value);

    void forwardBundle(String scope, String key, Bundle bundle);

    void pushPrimaryValue(String value);

    String fetchSecondaryValue();

    String fetchTertiaryValue();

    int queryCount(String key);
}
