// Stand-in for Firebase components (com.google.firebase.components.ComponentContainer): where a component
// factory finds the components it depends on.
package com.google.firebase.components;

import java.util.Set;

public interface ComponentContainer {
    <T> Set<T> getAll(Class<T> anInterface);
}
