// Stand-in for Firebase components (com.google.firebase.inject.Provider): supplies a component.
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
