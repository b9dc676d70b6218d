package com.pelvilor.manythingviewer.Classes;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

import app.dispatch.CallbackAdapter;

/**
 * Registers this phone for push notifications with the logger server: the Firebase messaging token
 * is fetched and then posted by {@link app.core2.PushRegistrationThread} to
 * {@code <baseUrl>/createandroid?uid=<uid>}.
 */
public final class PushRegistration {
    public final Context context;
    public final String uid;
    public final String baseUrl;

    public PushRegistration(Context context, String uid, String baseUrl) {
        this.context = context;
        this.uid = uid;
        this.baseUrl = baseUrl;
    }

    /** Stores the registration id the server accepted last. */
    public static void saveRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PushRegistration.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putString("registrationId", regId).apply();
    }

    /** Asks Firebase for the messaging token; the answer goes to {@link CallbackAdapter#onComplete}. */
    public final class Worker extends AsyncTask<String, Void, Void> {
        @Override
        protected final Void doInBackground(String... params) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new CallbackAdapter(0, new TokenRequest()));
            return null;
        }
    }

    /** The pending token request; {@code outer} is the registration it belongs to. */
    public final class TokenRequest {
        public final PushRegistration outer = PushRegistration.this;
    }
}
