// Stand-in for Google Mobile Ads (play-services-ads 18.x/19.x): formats.UnifiedNativeAd, the assets of
// a native ad. Nothing here loads one (the app never does either).
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract String getAdvertiser();

    public abstract Double getStarRating();

    public abstract String getStore();

    public abstract String getPrice();

    public abstract void destroy();
}
