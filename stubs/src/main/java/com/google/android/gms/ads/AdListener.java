// Stand-in for Google Mobile Ads (play-services-ads 18.x/19.x): AdListener. The app only names the
// type, so it carries no callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
}
