// Stand-in for Firebase Installations (com.google.firebase.installations.FirebaseInstallationsRegistrar):
// registers the installations component. The caller names the factory lambda by its obfuscated name a.
package com.google.firebase.installations;

import com.google.firebase.components.ComponentContainer;

public final class FirebaseInstallationsRegistrar {
    public static FirebaseInstallations a(ComponentContainer container) {
        return FirebaseInstallations.getInstance();
    }
}
