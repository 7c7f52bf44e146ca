// Stand-in for Firebase Instance ID (firebase-iid 20.x): InstanceIdResult.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
