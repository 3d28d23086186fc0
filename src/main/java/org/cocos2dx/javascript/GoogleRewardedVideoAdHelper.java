/*
 * Keeps one shared helper that loads and shows AdMob rewarded ads, each stored under an ad name
 * chosen by the caller; the static ...Ex methods only forward to that instance. init must run
 * first: it stores the activity, and loadAd, showAd and lunchTestView do nothing while that
 * activity is null. loadAd starts a load when no ad is stored for the name, and a successful load
 * puts the ad into adMap. showAd takes the stored ad, attaches server-side verification data and
 * callbacks, and passes each ad event to the activity's callJS under an event name. Dismissal, a
 * failed show or an earned reward removes the entry, so the name must be loaded again before the
 * next show.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleRewardedVideoAdHelper {
  private final String TAG = GoogleRewardedVideoAdHelper.this.getClass().getSimpleName();

  /**
   * Created lazily by getInstance; the static entry points and every ad callback reach the helper
   * through it.
   */
  private static GoogleRewardedVideoAdHelper mInstance = null;
  /**
   * Set by init and read by getAppActivity, which the callbacks use to reach callJS; while it is
   * null, loads and shows are skipped.
   */
  private AppActivity mActivity = null;
    /**
     * One-shot custom data for the next showAd, which sends it and then clears it; the empty
     * string means there is none to send.
     */
    private String customData = "";

  /**
   * Ads that are loaded but not yet used, keyed by ad name; onAdLoaded adds an entry, and dismiss,
   * show failure or reward removes it.
   */
  private Map<String, RewardedAd> adMap = new HashMap<String, RewardedAd>();
  /**
   * Holds just the id passed to the most recent setTestAdsDeviceId call.
   */
  private List<String> testDeviceIds = null;

  private Number reqAdsNum = 0;

  GoogleRewardedVideoAdHelper() { }

  /**
   * The first call creates the instance, and later calls return that same object.
   */
  public static GoogleRewardedVideoAdHelper getInstance(){
    if (mInstance == null) {
      mInstance = new GoogleRewardedVideoAdHelper();
    }
    return mInstance;
  }

    /**
     * 初始化
     *
     * @param activity
     */
    public void init(AppActivity activity) {
        // Without an activity nothing is stored or initialized, so the later load and show calls
        // stay no-ops.
        if (activity == null) {
            Log.d(TAG, "context is null");
            return;
        }
        try{
            // The activity is stored before MobileAds.initialize, so it is kept even if
            // initialization throws.
            mActivity = activity;
            // 初始化 ADMOB
            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Log.d(TAG, "GoogleRewardedVideoAdHelper -------java  InitializationComplete");
                }
            });
        }catch(Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The load runs asynchronously and its result arrives in the callback below. Until onAdLoaded
     * runs, adMap has no entry, so another loadAd for the same name starts another request.
     */
    public void createAndLoadRewardedAd(final String adName, String adUnitId){

         RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                // Ad was loaded.
                Log.d(TAG, "GoogleRewardedVideoAdHelper -------java createAndLoadRewardedAd successfully 1 " + rewardedAd.getAdUnitId());
                Log.d(TAG, "GoogleRewardedVideoAdHelper -------java createAndLoadRewardedAd successfully 2 " + rewardedAd.getAdMetadata());
                Log.d(TAG, "GoogleRewardedVideoAdHelper -------java createAndLoadRewardedAd successfully 3 " + rewardedAd.getResponseInfo());


                // Replaces any earlier ad stored under the same name; showAd looks ads up here by
                // that name.
                adMap.put(adName, rewardedAd);

                for(Map.Entry<String,RewardedAd> entry : adMap.entrySet()){
                    Log.e(TAG, "GoogleRewardedVideoAdHelper -------java ad adMap key = "+ entry.getKey() + ", value = " + entry.getValue());
                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Ad failed to load.

                Log.d(TAG, "GoogleRewardedVideoAdHelper -------java onRewardedVideoAdFailedToLoad pre and play code:" +loadAdError.getMessage());

                // The SDK message is wrapped in double quotes so that callJS receives it as a
                // quoted string argument.
                GoogleRewardedVideoAdHelper.getInstance().getAppActivity().callJS("OnRewardedVideoAdFailedToLoad","\""+loadAdError.getMessage()+"\"");

            }
        };

        // A plain request with no extras; test-device settings come from the global configuration
        // set in setTestAdsDeviceId.
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(mActivity, adUnitId,
                adRequest, rewardedAdLoadCallback);

    }

    /**设置测试设备ID
     *
     * @param deviceId
     */
    public  static  void setTestAdsDeviceIdEx(String deviceId) {
        Log.d("1212", "GoogleRewardedVideoAdHelper --------1212 java deviceId: " + deviceId);
        // Forwards to the singleton, so the setting applies to every later request made through
        // it.
        getInstance().setTestAdsDeviceId(deviceId);
    }

    /**设置测试设备ID
     *
     * @param deviceId
     */
    public void setTestAdsDeviceId(String deviceId){
        try{
            Log.d(TAG, "GoogleRewardedVideoAdHelper -----java setTestAdsDeviceId : " + deviceId + " this.testDeviceIds:" + this.testDeviceIds);

            // Arrays.asList makes a one-element list, so each call replaces the earlier test
            // device instead of adding to it.
            testDeviceIds = Arrays.asList(deviceId);
            // The configuration is global to MobileAds and affects requests made after this call.
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());

            Log.d(TAG, "GoogleRewardedVideoAdHelper --------java java testDeviceIds: " + testDeviceIds);
        }catch(Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 加载激励视频
     * @param adName 广告实例名
     * @param adUnitId 广告ID
     */
    public static void loadAdEx(String adName, String adUnitId, String loadType) {
        getInstance().loadAd(adName, adUnitId, loadType);

    }

    /**
     * 加载激励视频
     * @param adName 广告实例名
     * @param adUnitId 广告ID
     */
    public void loadAd(final String adName, final String adUnitId, final String loadType){

        Log.d(TAG, "GoogleRewardedVideoAdHelper -------java loadAd adName:" + adName + " adUnitId :" + adUnitId + " loadType: " + loadType);


        if(mActivity != null){
            // The lookup and load run on the UI thread, where showAd also reads and changes adMap.
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    try{

                        RewardedAd rewardedAd = adMap.get(adName);


                        Log.d(TAG, "GoogleRewardedVideoAdHelper -------java loadAd 111111111 adName:" + adName + " adUnitId :" + adUnitId + " loadType: " + loadType);

                        // A load starts only when no ad is stored under this name; loadType is
                        // only written to the log.
                        if (rewardedAd == null) {
                            Log.e(TAG, "GoogleRewardedVideoAdHelper -------java loadAd rewardedAd adName Load " + adName);
                            GoogleRewardedVideoAdHelper.getInstance().createAndLoadRewardedAd(adName, adUnitId);
                        } else {
                            // An ad already stored for this name is left as it is, and no new
                            // request is made.
                            Log.e(TAG, "GoogleRewardedVideoAdHelper -------java loadAd rewardedAd adName "+ adName + "isLoaded: " );
                            //如果已经加载好了，不用处理
                        }
                    }catch(Exception e){
                        Log.e(TAG, e.toString());
                    }
                }
            });
        }

    }

    /**
     * 设置广告的自定义数据
     * @param customData
     */
    public static  void setAdCustomDataEx(String customData) {
        getInstance().setAdCustomData(customData);
    }

    /**
     * 设置广告的自定义数据
     * @param customData
     */
    public void setAdCustomData(String customData){
        try{
            Log.d(TAG, "setAdCustomData : " + customData + "this.customData:" + this.customData);
            // The value is kept until showAd sends it, and a later call replaces it.
            this.customData = customData;
        } catch(Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 显示 广告
     * @param userID
     * @param adName
     */
    public static void showAdEx(String userID, String adName) {
        getInstance().showAd(userID, adName);
    }
    /**
     * 显示 广告
     * @param userID
     * @param adName
     */
    public void showAd(final String userID, final String adName){
        Log.d(TAG,"GoogleRewardedVideoAdHelper ------java showAd userID:" + userID + " adName:" + adName);

        // Without an activity, nothing is shown and no event is reported.
        if(mActivity != null){
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    try{
                        // The entry stays in adMap while the ad is showing, until one of the
                        // callbacks below removes it.
                        RewardedAd rewardedAd = adMap.get(adName);

                        Log.d(TAG, "GoogleRewardedVideoAdHelper ------java run userID:" + userID + " adName:" + adName);

                        if (rewardedAd != null) {
                            Log.d(TAG, "GoogleRewardedVideoAdHelper ------java showAd : isLoaded  adName:"+adName);


                            ServerSideVerificationOptions.Builder builder = new ServerSideVerificationOptions.Builder();
                            // With a null userID, no user id is set on the verification options.
                            if(userID != null){
                                builder.setUserId(userID);
                            }

                            // Custom data is sent once and then cleared. For example,
                            // setAdCustomData("x") then showAd sends "x", and the next showAd
                            // sends none unless it is set again.
                            if(!customData.equals("")){
                                builder.setCustomData(customData);
                                customData = "";

                                Log.d(TAG, "this.customData:" + customData);
                            }else{
                                Log.e(TAG, "this.customData is empty:" + customData);
                            }

                            // Verification options and callbacks are attached before show, so they
                            // apply to this showing.
                            rewardedAd.setServerSideVerificationOptions(builder.build());
                            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    Log.d(TAG, "onAdShowedFullScreenContent");
                                    GoogleRewardedVideoAdHelper.getInstance().getAppActivity().callJS("OnRewardedVideoOpened","");

                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    Log.d(TAG, "onAdFailedToShowFullScreenContent");
                                    Log.d(TAG, "GoogleRewardedVideoAdHelper -------java onRewardedAdFailedToShow: " + adError);
                                    // The message is quoted, as in the load-failure report, and
                                    // the entry is dropped so the next show needs a new load.
                                    GoogleRewardedVideoAdHelper.getInstance().getAppActivity().callJS("OnRewardedAdFailedToShow","\""+adError.getMessage()+"\"");

                                    // Drop the ad so it is not shown a second time.
                                    adMap.remove(adName);
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed.
                                    // Drop the ad so it is not shown a second time.

                                    Log.d(TAG, "GoogleRewardedVideoAdHelper -------java onRewardedVideoAdClosed");
                                    GoogleRewardedVideoAdHelper.getInstance().getAppActivity().callJS("OnRewardedVideoClosed","");
                                    // Once removed, showAd for this name reports
                                    // OnRewardedVideoUnLoad until loadAd succeeds again.
                                    adMap.remove(adName);

                                }

                                @Override
                                public void onAdClicked() {
                                    // Called when a click is recorded for an ad.
                                    Log.d(TAG, "GoogleRewardedVideoAdHelper -------java onAdClicked");
                                    // A click is only reported; the ad stays stored until it is
                                    // dismissed.
                                    GoogleRewardedVideoAdHelper.getInstance().getAppActivity().callJS("OnRewardedVideoClicked","");
                                }

                                @Override
                                public void onAdImpression() {
                                    // Called when an impression is recorded for an ad.
                                    Log.d(TAG, "GoogleRewardedVideoAdHelper -------java onAdImpression");
                                }
                            });

                            // The reward removes the entry as well; a later dismissal removes it
                            // again, and removing a missing key changes nothing.
                            OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(RewardItem rewardItem) {
                                    // Handle the reward.
                                    Log.d(TAG, "GoogleRewardedVideoAdHelper -------java onRewarded! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount());
                                    GoogleRewardedVideoAdHelper.getInstance().getAppActivity().callJS("OnRewarded","");
                                    // Drop the ad so it is not shown a second time.
                                    adMap.remove(adName);
                                }
                            };
                            // Showing uses the stored activity; the reward callback arrives
                            // through rewardListener.
                            rewardedAd.show(mActivity, rewardListener);

                        } else {
                            // No ad is stored under this name, so the miss is reported to callJS
                            // and no load is started here.
                            GoogleRewardedVideoAdHelper.getInstance().getAppActivity().callJS("OnRewardedVideoUnLoad","");
                            Log.d("TAG", "GoogleRewardedVideoAdHelper -------java  The rewarded ad wasn't loaded yet.");
                        }
                    }catch(Exception e){
                        Log.e(TAG, e.toString());
                    }
                }
            });
        }
    }

    /**
     * 打开中介测试套件
     */
    public static void lunchTestViewEx() {
        getInstance().lunchTestView();
    }

    /**
     * 打开中介测试套件
     */
    public void lunchTestView(){
        if(mActivity != null){
            try{
                // Opens the mediation test suite on the stored activity; errors are only logged.
                MediationTestSuite.launch(mActivity);
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
        }
    }


    /**
     * destroy, pause and resume have empty bodies, so calling them changes no state.
     */
    public void destroy    (){

    }

    public void pause(){

    }

    public void resume(){

    }
    /**
     * The callbacks above read the activity through this getter on the singleton.
     */
    public AppActivity getAppActivity() {
        return mActivity;
    }
}
