// Stand-in for Facebook Stetho (com.facebook.stetho): a debugging bridge to Chrome DevTools; nothing
// to bridge to here, so initialization does nothing.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {
    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
    }
}
