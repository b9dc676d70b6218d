/*
 * Adapts the MeasurementApi interface onto an a2_2 client. Every method wraps its arguments in a
 * task object and hands it to the client's b method; read methods also put a fresh p0_2 receiver
 * into that task. Read methods then take the answer from the receiver, either through R and T with
 * the expected class or through S for strings, each with its own long argument. They replace a
 * missing answer with a default. Write methods hand over their task and return at once; the client
 * is the only state, shared by all calls.
 */
package analytics.bridge;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.a2_2;
import com.google.android.gms.internal.measurement.e1_2;
import com.google.android.gms.internal.measurement.f1_2;
import com.google.android.gms.internal.measurement.g1_2;
import com.google.android.gms.internal.measurement.h1_2;
import com.google.android.gms.internal.measurement.k1_2;
import com.google.android.gms.internal.measurement.l1_2;
import com.google.android.gms.internal.measurement.n1_2;
import com.google.android.gms.internal.measurement.o1_2;
import com.google.android.gms.internal.measurement.p0_2;
import com.google.android.gms.internal.measurement.r1_2;
import com.google.android.gms.internal.measurement.s1_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.android.gms.measurement.internal.MeasurementApi;

public final class AnalyticsBridge implements MeasurementApi {
    /**
     * Shared by every method; each call builds its own receiver, so calls never share answers.
     */
    public final a2_2 service;

    public AnalyticsBridge(a2_2 service) {
        this.service = service;
    }

    @Override
    public final List queryList(String scope, String key) {
        a2_2 client = this.service;
        p0_2 receiver = new p0_2();
        client.b(new g1_2(client, scope, key, receiver));
        // A null from the receiver becomes an empty list below, so callers never get null.
        List list = (List) p0_2.T(receiver.R(5000L), List.class);
        return list == null ? Collections.emptyList() : list;
    }

    @Override
    public final Map queryValues(String scope, String key, boolean flag) {
        Map values;
        a2_2 client = this.service;
        p0_2 receiver = new p0_2();
        client.b(new o1_2(client, scope, key, flag, receiver));
        Bundle result = receiver.R(5000L);
        // Null and empty bundles both give the immutable empty map rather than a new HashMap.
        if (result == null || result.size() == 0) {
            return Collections.emptyMap();
        }
        // Sized to the whole bundle, though entries of other types are dropped below; e.g. a
        // bundle {a: 1L, b: true, c: "x"} yields {a: 1L, c: "x"}.
        HashMap hashMap = new HashMap(result.size());
        values = hashMap;
        for (String name : result.keySet()) {
            Object obj = result.get(name);
            // only numbers and strings are passed on
            if ((obj instanceof Double) || (obj instanceof Long) || (obj instanceof String)) {
                hashMap.put(name, obj);
            }
        }
        return values;
    }

    @Override
    public final long generateId() {
        a2_2 client = this.service;
        p0_2 receiver = new p0_2();
        client.b(new e1_2(client, receiver, 1));
        // Uses a much smaller long argument than the list and map queries, 500 against 5000.
        Long id = (Long) p0_2.T(receiver.R(500L), Long.class);
        // falls back to a locally made id when no answer arrives in time
        return id == null ? new Random(System.nanoTime() ^ System.currentTimeMillis()).nextLong() + ++client.d : id.longValue();
    }

    @Override
    public final void applyBundle(Bundle bundle) {
        a2_2 client = this.service;
        // The same e1_2 type that generateId builds with a receiver and 1 is built here with the
        // bundle and 0, and nothing comes back.
        client.b(new e1_2(client, bundle, 0));
    }

    @Override
    public final void sendBundle(String scope, String key, Bundle bundle) {
        a2_2 client = this.service;
        // The trailing true is passed to s1_2 as is; the caller gets nothing back.
        client.b(new s1_2(client, scope, key, bundle, true));
    }

    @Override
    public final String fetchQuickValue() {
        a2_2 client = this.service;
        p0_2 receiver = new p0_2();
        client.b(new n1_2(client, receiver));
        // 50 is the smallest long argument in the class.
        return receiver.S(50L);
    }

    @Override
    public final String fetchPrimaryValue() {
        a2_2 client = this.service;
        p0_2 receiver = new p0_2();
        // l1_2 serves both directions: a receiver with 1 here, a value with 0 in pushPrimaryValue;
        // k1_2 and h1_2 follow the same pattern.
        client.b(new l1_2(client, receiver, 1));
        return receiver.S(500L);
    }

    @Override
    public final void pushSecondaryValue(String value) {
        a2_2 client = this.service;
        client.b(new k1_2(client, value, 0));
    }

    @Override
    public final void forwardBundle(String scope, String key, Bundle bundle) {
        a2_2 client = this.service;
        client.b(new f1_2(client, scope, key, bundle));
    }

    @Override
    public final void pushPrimaryValue(String value) {
        a2_2 client = this.service;
        client.b(new l1_2(client, value, 0));
    }

    @Override
    public final String fetchSecondaryValue() {
        a2_2 client = this.service;
        p0_2 receiver = new p0_2();
        client.b(new k1_2(client, receiver, 1));
        return receiver.S(500L);
    }

    @Override
    public final String fetchTertiaryValue() {
        a2_2 client = this.service;
        p0_2 receiver = new p0_2();
        client.b(new h1_2(client, receiver, 1));
        return receiver.S(500L);
    }

    @Override
    public final int queryCount(String key) {
        a2_2 client = this.service;
        p0_2 receiver = new p0_2();
        client.b(new r1_2(client, key, receiver));
        Integer count = (Integer) p0_2.T(receiver.R(10000L), Integer.class);
        // When no Integer comes back, the count falls back to 25; the 10000 passed to R is the
        // largest long argument in the class.
        return count == null ? 25 : count.intValue();
    }
}
