// Stand-in for Firebase components (com.google.firebase.inject.Deferred): a component that may become available
// later; its handler gets the provider then.
package com.google.firebase.inject;

public interface Deferred<T> {
    interface DeferredHandler<T> {
        void handle(Provider<T> provider);
    }
}
