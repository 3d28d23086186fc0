/*
 * Routes payment calls to one of two billing implementations chosen at run time, through a
 * singleton that is itself a BaseGooglePay. init stores the activity in a static field and sets up
 * the implementation for the V3 constant; initGooglePay can switch later, destroying the old
 * implementation first. Each instance method forwards to the current implementation: pay, query
 * and owned-goods calls create the default one on demand, while lifecycle and activity-result
 * calls are dropped when none exists. The static methods reach the singleton through getInstance.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GooglePayHelper extends BaseGooglePay{
    private static final String TAG = "GooglePayHelper";
    private static GooglePayHelper instance;
    /**
     * Static so isGoogleAvailable can use it; set by init and handed to each implementation, so an
     * implementation created before init receives null.
     */
    private static AppActivity m_activity;

    /**
     * Current implementation; replaced by initGooglePay, which destroys the previous one first.
     */
    private BaseGooglePay m_googlePay = null;

    /**
     * Private, so instances only come from getInstance.
     */
    private GooglePayHelper(){
    }

    public static GooglePayHelper getInstance(){
        if (instance == null) {
            instance = new GooglePayHelper();
        }
        return instance;
    }

    @Override
    public void init(AppActivity activity) {
        m_activity = activity;
        initGooglePay(GooglePayVersion.V3);
    }

    /**
     * Does nothing here; the implementation is torn down by initGooglePay when it is replaced.
     */
    @Override
    public void destory() {

    }

    //初始化GooglePay模块，按版本选择服务
    public void initGooglePay(GooglePayVersion ver){
        // Destroying the old implementation first keeps two from staying active, e.g.
        // useGooglePayV1 after init destroys the GooglePayV3 instance and builds GooglePayV1.
        if(m_googlePay != null){
            m_googlePay.destory();
        }
        // Only the V1 constant selects GooglePayV1; every other value builds GooglePayV3.
        switch(ver){
            case V1:
                m_googlePay = new GooglePayV1();
                break;
            default://默认v3版本
                m_googlePay = new GooglePayV3();
                break;
        }
        Log.d(TAG, "initGooglePay ver:"+ver);
        // Initialized with the stored activity, which is null if init has not run.
        m_googlePay.init(m_activity);
    }

    /**
     * Creates the default implementation when none exists, so pay and query calls work even if
     * initGooglePay was never called.
     */
    private BaseGooglePay getGooglePay(){
        if(m_googlePay == null){
            initGooglePay(GooglePayVersion.V3);
        }
        return m_googlePay;
    }

    @Override
    public void payForProduct(String productId, String extraInfo, String callbackType) {
        BaseGooglePay googlePay = getGooglePay();
        if(googlePay != null){
            googlePay.payForProduct(productId,extraInfo,callbackType);
        }else{
            // Reports failure to the callback as the string -1.
            m_activity.callJS(callbackType, "-1");
        }
    }

    @Override
    public void queryInventoryAsyc(String products, String callbackType) {
        BaseGooglePay googlePay = getGooglePay();
        if(googlePay != null) {
            googlePay.queryInventoryAsyc(products,callbackType);
        }else{
            // Sends a failure object built by string concatenation, with ResponseCode.Fail as
            // responseCode.
            m_activity.callJS(callbackType, "{responseCode:"+ResponseCode.Fail+"}");
        }
    }

    @Override
    public void checkOwnedGoods() {
        BaseGooglePay googlePay = getGooglePay();
        if(googlePay != null) {
            googlePay.checkOwnedGoods();
        }
    }

    /**
     * Lifecycle and activity-result calls forward only when an implementation already exists; they
     * never create one.
     */
    @Override
    public void onResume(){
        if (m_googlePay != null) {
            m_googlePay.onResume();
        }
    }

    @Override
    public void onPause(){
        if (m_googlePay != null) {
            m_googlePay.onPause();
        }
    }

    @Override
    public void onDestroy(){
        if (m_googlePay != null) {
            m_googlePay.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_googlePay != null) {
            m_googlePay.onActivityResult(requestCode,resultCode,data);
        }
    }



    public static void useGooglePayV1() {
        GooglePayHelper.getInstance().initGooglePay(GooglePayVersion.V1);
    }

    public static void useGooglePayV3() {
        GooglePayHelper.getInstance().initGooglePay(GooglePayVersion.V3);
    }

    /**
     * Returns 1 when Google Play services report SUCCESS for the stored activity and 0 for any
     * other status; init must have run first.
     */
    public static int isGoogleAvailable(){
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int ava = api.isGooglePlayServicesAvailable(m_activity);
        return (ava == ConnectionResult.SUCCESS)?1:0;
    }

    /**
     * Static entry point for a purchase; extraInfo is logged as the order id and passed through
     * unchanged.
     */
    public static void showPayment(String productId, String extraInfo, String callbackType) {
        Log.d(TAG, "showPayment: sku="+productId+",orderId="+extraInfo);
        GooglePayHelper.getInstance().payForProduct(productId, extraInfo, callbackType);
    }

    /**
     * Forwards the product list string and callbackType unchanged to queryInventoryAsyc.
     */
    public static void querySkuDetail(String productArr, String callbackType){
        Log.d(TAG, "querySkuDetail: jsArrayStr="+productArr);
        GooglePayHelper.getInstance().queryInventoryAsyc(productArr,callbackType);
    }

    /**
     * Static form of checkOwnedGoods; the instance method it calls takes no product list.
     */
    public static void checkOwnedGoods(String productArr){
        GooglePayHelper.getInstance().checkOwnedGoods();
    }
}
