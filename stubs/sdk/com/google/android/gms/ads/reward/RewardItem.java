// Stand-in for Google Mobile Ads (an ad service, not served here): the reward a watched video gives.
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
