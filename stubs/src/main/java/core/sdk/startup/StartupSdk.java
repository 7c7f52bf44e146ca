// Stand-in for core.sdk.startup.StartupSdk, an unknown vendor start-up SDK with no public build: its
// start does nothing.
package core.sdk.startup;

import android.content.Context;

public class StartupSdk {
    private StartupSdk() {
    }

    public static void start(Context context, int mode, Object callback) {
    }
}
