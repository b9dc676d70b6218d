// Stand-in for Firebase Installations (com.google.firebase.installations.FirebaseInstallations). Nothing is sent
// to Firebase.
package com.google.firebase.installations;

public final class FirebaseInstallations {
    private static FirebaseInstallations instance;

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    private FirebaseInstallations() {
    }
}
