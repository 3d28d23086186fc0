// Stands in for Audience Network's RewardedVideoAd: a non-empty placement id loads; showing it logs the impression,
// completes the video, has the server validate the reward (when reward data was given) and closes. A destroyed ad
// sends no more callbacks.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardData rewardData;
    private S2SRewardedVideoAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public class RewardedVideoAdLoadConfigBuilder {
        public RewardedVideoAdLoadConfigBuilder withRewardData(RewardData data) {
            rewardData = data;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withAdListener(S2SRewardedVideoAdListener adListener) {
            listener = adListener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig();
        }
    }

    public class RewardedVideoLoadAdConfig {
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    // Answers later on the main thread, as the SDK does.
    public void loadAd(RewardedVideoLoadAdConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = placementId != null && !placementId.isEmpty();
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError("No placement id"));
            }
        });
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
        if (destroyed) {
            return true;
        }
        if (rewardData != null) {
            listener.onRewardServerSuccess();
        } else {
            listener.onRewardServerFailed();
        }
        listener.onRewardedVideoClosed();
        return true;
    }

    public boolean isAdInvalidated() {
        return !loaded;
    }

    public void destroy() {
        loaded = false;
        destroyed = true;
    }
}
