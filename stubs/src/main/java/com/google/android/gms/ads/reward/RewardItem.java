// Stand-in for Google Mobile Ads (play-services-ads 18.x/19.x): RewardItem.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
