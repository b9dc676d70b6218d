// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessagingRegistrar): registers the
// messaging component. The caller names the factory lambda by its compiled name.
package com.google.firebase.messaging;

import com.google.firebase.components.ComponentContainer;

public final class FirebaseMessagingRegistrar {
    public static FirebaseMessaging _lambda$getComponents$0$FirebaseMessagingRegistrar(ComponentContainer container) {
        return FirebaseMessaging.getInstance();
    }
}
