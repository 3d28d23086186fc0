/*
 * Holds one Facebook rewarded video ad together with its load status. The setters return this so
 * calls can be chained, and isLoaded is true only when the status is LoadFinish and an ad object
 * is set.
 */
package org.cocos2dx.javascript;

import com.facebook.ads.RewardedVideoAd;

class FBRewardedAdMapData
{
    enum Staus
    {
        Unknown ,
        Loading ,       /**< 已请求过一次ad，但还没有获得下来. */
        LoadFinish ,      /**< 已获取下来过一次ad并且准备好了展示的内容. */
        LoadFail,
    }

    public Staus status = Staus.Unknown;
    public RewardedVideoAd rewardAd = null;
    public boolean isLoaded()
    {
        return this.status == Staus.LoadFinish && this.rewardAd != null;
    }
    public FBRewardedAdMapData setRewardAd(RewardedVideoAd rewardAd)
    {
        this.rewardAd = rewardAd;
        return this;
    }
    public FBRewardedAdMapData setStatus(Staus status)
    {
        this.status = status;
        return this;
    }
}
