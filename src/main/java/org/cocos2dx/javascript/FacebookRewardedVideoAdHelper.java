/*
 * Loads and shows Facebook Audience Network rewarded video ads, keyed by a caller-chosen ad name.
 * Each name maps to an FBRewardedAdMapData entry that holds the ad object and its load status.
 * init must run first, because it stores the activity that loading, showing and every JS callback
 * go through. The static *Ex methods forward to the singleton, and loadAd and showAd do their work
 * in runnables posted to the UI thread. The SDK listener updates the entry's status and reports
 * each event by calling the activity's callJS with a jsOnFB* function name and the quoted ad name.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one RewardedVideoAd per ad name and relays its lifecycle to JS through the jsOn*
 * functions. Each name's status moves from Unknown or LoadFail to Loading, then to LoadFinish or
 * LoadFail. The entry is dropped once the video closes.
 */
public class FacebookRewardedVideoAdHelper{
    private final String TAG = this.getClass().getSimpleName();
    private AppActivity mActivity = null;
    private String mCustomData = "";
    /**
     * Entries are looked up by ad name. An entry is added when a load starts and removed when its
     * video closes or when removeAdByName is called.
     */
    private Map<String, FBRewardedAdMapData> mRewardedAdMap = new HashMap<>();
    /**
     * Holds only the most recent id passed to addTestAdsDeviceId.
     */
    private String mTestDeviceId = null;

    static private FacebookRewardedVideoAdHelper mInstance;

    FacebookRewardedVideoAdHelper() {

    }

    public static FacebookRewardedVideoAdHelper getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookRewardedVideoAdHelper();
        }

        return mInstance;
    }

    /**
     * A null activity leaves any earlier activity in place. The SDK is initialized only when it is
     * not already initialized, and the integration error mode is set only in that same case.
     * Exceptions are logged and swallowed.
     */
    public void init(AppActivity activity) {
        if (activity == null) {
            Log.d(TAG, "context is null");
            return;
        }

        mActivity = activity;

        try {
            if (!AudienceNetworkAds.isInitialized(activity)) {
                Log.d(TAG, "InitializationComplete");
                AudienceNetworkAds
                        .buildInitSettings(activity)
                        .withInitListener(new AudienceNetworkAds.InitListener() {
                            @Override
                            public void onInitialized(AudienceNetworkAds.InitResult initResult) {
                                Log.d(TAG, initResult.getMessage());
                            }
                        })
                        .initialize();

                AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * This static entry point forwards to the singleton, so callers need no instance.
     */
    public static void loadAdEx(final String adName, final String adUnitId, final String userId, final String reward) {
        FacebookRewardedVideoAdHelper.getInstance().loadAd(adName, adUnitId, userId, reward);
    }

    /**
     * Does nothing until init has stored an activity. The map is read and written inside the
     * posted runnable, so the load starts on the UI thread after this method returns.
     */
    public void loadAd(final String adName, final String adUnitId, final String userId, final String reward) {
        Log.d(TAG, "loadAd adName:" + adName+" adUnitId :"+ adUnitId+" userId :"+userId+" reward :"+reward);
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "loadAd uiThread adName:" + adName+" adUnitId :"+adUnitId+" userId :"+userId+" reward :"+reward);
                    FBRewardedAdMapData data = mRewardedAdMap.get(adName);
                    if (data == null) {
                        data = new FBRewardedAdMapData();
                    }
                    // A load starts only from Unknown or LoadFail, so a fresh entry loads only if
                    // its initial status is one of those. An entry that is Loading or LoadFinish
                    // just logs, so repeated calls neither duplicate a load nor refresh a ready
                    // ad.
                    if (data.status == FBRewardedAdMapData.Staus.Unknown ||
                            data.status == FBRewardedAdMapData.Staus.LoadFail) {
                        S2SRewardedVideoAdListener rewardedVideoAdListener = new S2SRewardedVideoAdListener() {
                            @Override
                            public void onError(Ad ad, AdError error) {
                                Log.e(TAG, "Rewarded video ad failed to load: " + error.getErrorMessage());
                                // The listener re-reads the map by name instead of using the
                                // captured entry. An entry that is already removed, for example
                                // after its video closed, is logged and ignored.
                                FBRewardedAdMapData data = mRewardedAdMap.get(adName);
                                if (data == null) {
                                    Log.e(TAG, adName + " data is null");
                                    return;
                                }

                                // Marking the entry LoadFail lets a later loadAd for this name
                                // retry with the same RewardedVideoAd object.
                                data.setStatus(FBRewardedAdMapData.Staus.LoadFail);
                                mRewardedAdMap.put(adName, data);

                                jsOnRewardedVideoFailedToLoad(adName);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                                FBRewardedAdMapData data = mRewardedAdMap.get(adName);
                                if (data == null) {
                                    Log.e(TAG, adName + " data is null");
                                    return;
                                }

                                data.setStatus(FBRewardedAdMapData.Staus.LoadFinish);
                                mRewardedAdMap.put(adName, data);

                                jsOnRewardedVideoLoaded(adName);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                Log.d(TAG, "Rewarded video ad clicked!");
                                jsOnRewardedVideoClicked(adName);
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                Log.d(TAG, "Rewarded video ad impression logged!");
                                // An impression log is what JS receives as the show event.
                                jsOnRewardedVideoShow(adName);
                            }

                            @Override
                            public void onRewardedVideoCompleted() {
                                Log.d(TAG, "Rewarded video completed!");
                                // The ad is still on screen; it is removed when it closes.
                                jsOnRewardedVideoCompleted(adName);
                            }

                            @Override
                            public void onRewardedVideoClosed() {
                                Log.d(TAG, "Rewarded video ad closed!");
                                jsOnRewardedVideoClosed(adName);
                                // Closing destroys the ad and drops its entry. getAdLoadStatus
                                // then returns -1, and the next loadAd for this name builds a new
                                // RewardedVideoAd.
                                removeAdByName(adName);
                            }

                            @Override
                            public void onRewardServerSuccess() {
            				    Log.d(TAG, "Rewarded video ad Success");
                                // The earned-reward event fires only when the server reward
                                // callback reports success, not on video completion. A failed
                                // check only logs, so JS gets no reward event.
                                jsOnRewardedVideoEarnedReward(adName);
            				}

                            @Override
                            public void onRewardServerFailed() {
                                Log.d(TAG, "Rewarded video ad not validated or no response from server");
            				}
                        };
                        // The ad object is created once per entry with this call's adUnitId. A
                        // retry after LoadFail keeps the first unit id even if a different one is
                        // passed.
                        if (data.rewardAd == null) {
                            data.rewardAd = new RewardedVideoAd(mActivity, adUnitId);
                        }
                        // userId and reward are attached to this load as RewardData, and the
                        // listener built above receives every later callback for it.
                        data.rewardAd.loadAd(
                                data.rewardAd.buildLoadAdConfig()
                                        .withRewardData(
                                                new RewardData(
                                                        userId,
                                                        reward))
                                        .withAdListener(rewardedVideoAdListener)
                                        .build());
                        // The status becomes Loading right after the load is requested. Any
                        // further loadAd for this name is ignored until onError or onAdLoaded
                        // moves the status on.
                        data.setStatus(FBRewardedAdMapData.Staus.Loading);
                        mRewardedAdMap.put(adName, data);
                        for (Map.Entry<String, FBRewardedAdMapData> entry : mRewardedAdMap.entrySet()) {
                            Log.d(TAG, "ad adMap key = " + entry.getKey() + ", value = " + entry.getValue());
                        }
                    } else {
                        Log.d(TAG, "loadAd rewardedAd adName " + adName +" status: "+ data.status);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    public static void showAdEx(final String adName) {
        FacebookRewardedVideoAdHelper.getInstance().showAd(adName);
    }

    /**
     * Shows the ad only when an entry exists and reports itself loaded; otherwise JS receives
     * jsOnFBRewardedVideoUnLoad with the name. It runs on the UI thread, and exceptions are only
     * logged.
     */
    public void showAd(final String adName) {
        Log.d(TAG, "showAd adName:" + adName);
        if (mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "showAd uiThread adName:" + adName);
                    FBRewardedAdMapData data = mRewardedAdMap.get(adName);
                    if (data != null && data.isLoaded()) {
                        data.rewardAd.show();
                    } else {
                        Log.d(TAG, "showAd jsOnRewardedVideoUnLoad adName " + adName);
                        jsOnRewardedVideoUnLoad(adName);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    public static void setTestAdsDeviceIdEx(String id) {
        FacebookRewardedVideoAdHelper.getInstance().addTestAdsDeviceId(id);
    }

    /**
     * clearTestDevices runs before addTestDevice, so only the latest id stays registered with the
     * SDK.
     */
    public void addTestAdsDeviceId(String id) {
        try {
            Log.d(TAG, "setTestAdsDeviceId : " + id + " this.mTestDeviceId:" + this.mTestDeviceId);
            this.mTestDeviceId = id;
            AdSettings.clearTestDevices();
            AdSettings.addTestDevice(this.mTestDeviceId);
            Log.d(TAG, "this.mTestDeviceIds: " + this.mTestDeviceId);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * A missing name, or an entry without an ad object, is left untouched. Because destroy and
     * remove share one try, an exception from destroy leaves the entry in the map.
     */
    public void removeAdByName(String name) {
        FBRewardedAdMapData data = mRewardedAdMap.get(name);
        if (data == null ||
                data.rewardAd == null) {
            return;
        }

        try {
            data.rewardAd.destroy();
            mRewardedAdMap.remove(name);
            for (FBRewardedAdMapData d : mRewardedAdMap.values()) {
                Log.d(TAG, "remove d: " + d + " d.rewardAd" + d.rewardAd);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Destroys every ad object but leaves the entries and their statuses in the map.
     */
    public void destroy() {
        for (FBRewardedAdMapData data : mRewardedAdMap.values()) {
            if (data == null || data.rewardAd == null) {
                continue;
            }

            try {
                data.rewardAd.destroy();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    public static int getAdLoadStatusEx(final String name) {
        return FacebookRewardedVideoAdHelper.getInstance().getAdLoadStatus(name);
    }

    /**
     * Returns -1 for an unknown name, otherwise the ordinal of the status. JS therefore sees each
     * constant's declaration position, so reordering those constants changes the numbers it
     * receives.
     */
    public int getAdLoadStatus(final String name) {
        FBRewardedAdMapData d = mRewardedAdMap.get(name);
        if (d == null) {
            return -1;
        }

        return d.status.ordinal();
    }

    /**
     * Returns true only for a loaded entry whose ad reports itself invalidated. An unknown name,
     * an unloaded entry or an exception from the SDK all give false.
     */
    public boolean isAdInvalidated(final String name) {
        FBRewardedAdMapData d = mRewardedAdMap.get(name);
        if (d == null || d.isLoaded() == false) {
            return false;
        }

        boolean isInvalidated = false;
        try {
            isInvalidated = d.rewardAd.isAdInvalidated();
            Log.d(TAG, "data : " + d + "data.isLoaded(): " + d.isLoaded());
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        Log.d(TAG, "isAdInvalidated : " + isInvalidated);
        return isInvalidated;
    }

    public AppActivity getAppActivity() {
        return mActivity;
    }

    /**
     * Wraps the name in double quotes so callJS receives it as one string literal argument; for
     * example, reward1 becomes "reward1". These helpers reach the activity through the singleton,
     * so init must have run.
     */
    static public void jsOnRewardedVideoLoaded(final String param) {
        String script = "\"" + param + "\"";
        FacebookRewardedVideoAdHelper.getInstance().getAppActivity().callJS("jsOnFBRewardedVideoLoaded", script);
    }

    static public void jsOnRewardedVideoFailedToLoad(final String param) {
        String script = "\"" + param + "\"";
        FacebookRewardedVideoAdHelper.getInstance().getAppActivity().callJS("jsOnFBRewardedVideoFailedToLoad", script);
    }

    static public void jsOnRewardedVideoUnLoad(final String param) {
        String script = "\"" + param + "\"";
        FacebookRewardedVideoAdHelper.getInstance().getAppActivity().callJS("jsOnFBRewardedVideoUnLoad", script);
    }

    static public void jsOnRewardedVideoShow(final String param) {
        String script = "\"" + param + "\"";
        FacebookRewardedVideoAdHelper.getInstance().getAppActivity().callJS("jsOnFBRewardedVideoShow", script);
    }

    static public void jsOnRewardedVideoFailedToShow(final String param, final int code) {
        // Passes two quoted arguments, with the code as a string: name a with code 3 gives
        // "a","3".
        String script = "\"" + param + "\"" + ",\"" + String.valueOf(code) + "\"";
        FacebookRewardedVideoAdHelper.getInstance().getAppActivity().callJS("jsOnFBRewardedVideoFailedToShow", script);
    }

    static public void jsOnRewardedVideoClosed(final String param) {
        String script = "\"" + param + "\"";
        FacebookRewardedVideoAdHelper.getInstance().getAppActivity().callJS("jsOnFBRewardedVideoClosed", script);
    }

    static public void jsOnRewardedVideoImpression(final String param) {
        String script = "\"" + param + "\"";
        FacebookRewardedVideoAdHelper.getInstance().getAppActivity().callJS("jsOnFBRewardedVideoImpression", script);
    }

    static public void jsOnRewardedVideoClicked(final String param) {
        String script = "\"" + param + "\"";
        FacebookRewardedVideoAdHelper.getInstance().getAppActivity().callJS("jsOnFBRewardedVideoClicked", script);
    }

    static public void jsOnRewardedVideoCompleted(final String param) {
        String script = "\"" + param + "\"";
        FacebookRewardedVideoAdHelper.getInstance().getAppActivity().callJS("jsOnFBRewardedVideoCompleted", script);
    }

     static public void jsOnRewardedVideoEarnedReward(final String param) {
        String script = "\"" + param + "\"";
        FacebookRewardedVideoAdHelper.getInstance().getAppActivity().callJS("jsOnFBRewardedVideoEarnedReward", script);
    }
}
