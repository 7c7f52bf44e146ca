// Stand-in for Google Mobile Ads (play-services-ads 18.x/19.x): AdRequest and its Builder.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
