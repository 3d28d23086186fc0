// Stands in for AdMob's RewardItem: the reward a rewarded ad grants; DEFAULT_REWARD (type "", amount 0) when the ad
// unit configures none.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    RewardItem DEFAULT_REWARD = new RewardItem() {
        public String getType() {
            return "";
        }

        public int getAmount() {
            return 0;
        }
    };

    String getType();

    int getAmount();
}
