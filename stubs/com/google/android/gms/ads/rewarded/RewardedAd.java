// Stands in for AdMob's RewardedAd: an ad loads for any non-empty unit id and fails to load for an empty one; showing
// it runs through shown, reward earned (logging, under tag "RewardedAd", the server-side verification the reward
// would send) and dismissed. No ad unit configures a reward here, so the reward is RewardItem.DEFAULT_REWARD.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd {
    private final String adUnitId;
    private ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder().build();
    private FullScreenContentCallback callback;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        if (TextUtils.isEmpty(adUnitId)) {
            loadCallback.onAdFailedToLoad(new LoadAdError("Invalid request: the ad unit id is empty"));
        } else {
            loadCallback.onAdLoaded(new RewardedAd(adUnitId));
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public Bundle getAdMetadata() {
        return new Bundle();
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        callback.onAdShowedFullScreenContent();
        Log.d("RewardedAd", "reward verification: ad_unit=" + adUnitId + " user_id=" + options.userId
                + " custom_data=" + options.customData);
        rewardListener.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
        callback.onAdDismissedFullScreenContent();
    }
}
