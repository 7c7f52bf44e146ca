// Stand-in for Firebase Instance ID (firebase-iid 20.x): InstanceIdResult.
package com.google.firebase.iid;

import androidx.annotation.NonNull;

public interface InstanceIdResult {
    @NonNull
    String getId();

    @NonNull
    String getToken();
}
