// Stand-in for Google Play services base (play-services-base): GoogleApiAvailability. The services the
// app uses (Firebase messaging/instance id) are stand-ins on this machine, so they are available:
// isGooglePlayServicesAvailable answers ConnectionResult.SUCCESS (0).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
