// Stand-in for Firebase components (com.google.firebase.components.ComponentFactory): builds one component.
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
