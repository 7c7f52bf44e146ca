// Stand-in for Google Mobile Ads (play-services-ads 18.x/19.x): formats.NativeAd and its Image.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public interface NativeAd {
    abstract class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
