// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging). Nothing is sent to or
// received from Firebase.
package com.google.firebase.messaging;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    private FirebaseMessaging() {
    }
}
