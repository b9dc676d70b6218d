// Stand-in for Firebase Instance ID (com.google.firebase.iid.InstanceIdResult): an instance id and its
// messaging token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
