/*
 * Connects to the Play Store in-app billing service (API version 3) and uses it to start
 * purchases, query product details and consume owned purchases. Results go back to the JavaScript
 * side through AppActivity.callJS. init stores the activity and binds. The ServiceConnection sets
 * or clears the shared mService field, and each billing entry point checks it before posting work
 * to the UI thread with runOnUiThread. A purchase runs from getBuyIntent to
 * startIntentSenderForResult with request code 1001, and its result returns through
 * onActivityResult to OnGoogleResult. Owned items are consumed on resume, on pause, on an "already
 * owned" reply and from checkOwnedGoods.
 */
package org.cocos2dx.javascript;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayV1 extends BaseGooglePay {
    private static final String TAG = "GooglePayHelper";
    /**
     * Static and set only by init, so init must run before any other method; every method
     * dereferences it.
     */
    private static AppActivity m_activity ;
    /**
     * Matches the purchase flow's activity result in OnGoogleResult; results with any other
     * request code are ignored there.
     */
    private static final int _requestCode = 1001;
    /**
     * Stays null until onServiceConnected runs and is reset to null on disconnect; callers treat
     * null as "billing not available".
     */
    public IInAppBillingService mService;
    private static final String USERDEFAULT_GOOGLE_PAY_ORDER_INFO = "USERDEFAULT_GOOGLE_PAY_ORDER_INFO";
    private static GooglePayV1 instance;
    @Override
    public void init(AppActivity activity) {

        m_activity = activity;
        // Binding is asynchronous, so mService is still null right after init and a purchase
        // started at once reports "-1".
        bindGoogleService();
    }
    public  void bindGoogleService(){
        try {
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // The explicit package makes the service intent explicit, which bindService requires
            // on Android 5.0 and later.
            serviceIntent.setPackage("com.android.vending");
            m_activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }catch (Exception e){
            // A failed bind is only printed, so mService stays null and later calls take their
            // not-connected branches.
            e.printStackTrace();
        }

    }

    public void unBindGoogleService(){
        try {
            // Unbinding is skipped when mService is null, which includes after
            // onServiceDisconnected has cleared it.
            if (mService != null) {
                m_activity.unbindService(mServiceConn);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 打开谷歌商店
     *
     * @param googleUrl url地址
     */
    public int  OpenGooglePayStore(String googleUrl,String webUrl) {
        // Returns 0 when the store app was launched, 1 when the web page was opened instead, and
        // -1 when neither could be opened or an exception occurred.
        try {
            // Null or empty URLs fall back to this app's own listing, built from getPackageName().
            if (googleUrl == null || googleUrl.isEmpty()) {
                googleUrl = "market://details?id=" + m_activity.getPackageName();
            }
            if (webUrl == null|| webUrl.isEmpty()) {
                webUrl = "https://play.google.com/store/apps/details?id=" + m_activity.getPackageName();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);//定义Intent意图为“隐式Intent”，查看网页的意图
            intent.setData(Uri.parse(googleUrl));//设置Uri 为传入的地址googleUrl
            // Play services availability decides whether the market: URI is tried at all; no check
            // is made that an activity resolves it.
            int ret = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(m_activity.getApplicationContext());
            Log.d("appActivity", " "+ret);

            if (ret == ConnectionResult.SUCCESS) {//检测谷歌服务是否可用
                m_activity.startActivity(intent);//如果可以执行上面的Uri地址，打开谷歌商店
                return  0;//返回0
            }
            // The same ACTION_VIEW intent is reused with only its data swapped to the web URL.
            intent.setData(Uri.parse(webUrl));//给intent设置data的Uri地址为 使用网络打开网页
            // resolveActivity returning null means nothing can show the page, so startActivity is
            // not called and -1 is returned.
            if (intent.resolveActivity(m_activity.getPackageManager()) != null) {//检查注册表，可以使用网络检查页面。则返回非空
                m_activity.startActivity(intent);
                return 1;//返回1
            }
            return -1;//返回-1
        } catch (Exception e) {
            Log.e("OpenGooglePlay", " Exception : " + e.toString());
            return -1;
        }
    }


    public void CheckGoogleServices(String objectName) {
        try {
            final int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(m_activity);
            if (status == ConnectionResult.SUCCESS) {
                Log.d(TAG, "GoogleServices is available");
            } else {
                Log.d("UnityMainActivity", "GoogleServices is not available");
            }
        } catch (Exception e) {
            Log.e("CheckGoogleServices", " Exception : " + e.toString());
        }
    }

    /**
     * 谷歌购买
     *
     * @param goodsID      商品ID
     * @param orderInfo    玩家订单信息
     * @param callbackname 回调函数名
     */
    public void StartGooglePay(final String goodsID,final String orderInfo, final String callbackname) {
        // Without a bound service the callback gets "-1" at once and no purchase UI is shown.
        if (mService == null) {
           m_activity.callJS(callbackname, "-1");
            return;
        }
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    Log.d(TAG, m_activity.getPackageName() + "||" + goodsID + "||" + orderInfo);
                    // orderInfo is passed as the developer payload, which comes back as the
                    // developerPayload field of the purchase data JSON.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, m_activity.getPackageName(), goodsID, "inapp", orderInfo);

                    int response = getResponseCodeFromBundle(buyIntentBundle);
                    if (response == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        if (pendingIntent != null) {
                            // The result arrives in onActivityResult with request code 1001; the
                            // empty Intent and zero flags add nothing to the fill-in.
                            m_activity.startIntentSenderForResult(pendingIntent.getIntentSender(), _requestCode,
                                    new Intent(), 0, 0, 0);
                        } else {
                            Log.e(TAG, "pendingIntent == null");
                        }
                    } else if (response == 7) {
                        // 商品已拥有
                        Log.e(TAG, "User Has this Goods:" + goodsID);
                        // Code 7 means the item is already owned, so owned purchases are consumed
                        // to make it buyable again; the callback still receives "7".
                        getPurchasesAndConsume();
                    } else {
                        Log.e(TAG, "RESPONSE_CODE !!!!!= 0 Code=" + response);
                    }

                    // Sent for every response code, so "0" means the purchase screen was launched,
                    // not that payment finished; the final outcome comes through
                    // GooglePayonPurchasesUpdated.
                    m_activity.callJS(callbackname, response + "");
                } catch (final RemoteException | IntentSender.SendIntentException e) {
                    Log.e(TAG, "startGooglePay try RemoteException");
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private int getResponseCodeFromBundle(Bundle bundle) {
        // Accepts Integer or Long. A missing code counts as 0 (OK), and any other type throws
        // RuntimeException, which StartGooglePay's generic catch absorbs.
        Object responseCode = bundle.get("RESPONSE_CODE");
        if (responseCode == null) {
            Log.e(TAG, "Bundle with null response code, assuming OK (known issue)");
            return 0;
        } else if (responseCode instanceof Integer) {
            return ((Integer) responseCode).intValue();
        } else if (responseCode instanceof Long) {
            return (int) ((Long) responseCode).longValue();
        } else {
            Log.d(TAG, responseCode.getClass().getName());
            throw new RuntimeException("Unexpected type for bundle response code: " + responseCode.getClass().getName());
        }
    }

    /**
     * Codes at or below -1000 index the helper table at -1000 minus code, so -1003 gives index 3,
     * "-1003:Purchase signature verification failed". Codes 0 to 8 index the billing table
     * directly, and anything else becomes "<code>:Unknown".
     */
    private String getResponseDesc(int code) {
        String[] iab_msgs = "0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned".split("/");
        String[] iabhelper_msgs = "0:OK/-1001:Remote exception during initialization/-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available/-1010:Invalid consumption attempt".split("/");

        if (code <= -1000) {
            int index = -1000 - code;
            if (index >= 0 && index < iabhelper_msgs.length)
                return iabhelper_msgs[index];
            else
                return String.valueOf(code) + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iab_msgs.length)
            return String.valueOf(code) + ":Unknown";
        else
            return iab_msgs[code];
    }

    /**
     * 获取商品详情
     *
     * @param skuIDList 商品id列表
     */
    public  void getGoogleGoodsDetail(final String skuIDList, final OnQuerySkuDetailCallBack cb) {

        // Fails synchronously, before any UI-thread work, with a null details list.
        if (mService == null) {
            Log.d(TAG, "m_activity.mService == null");
            cb.OnFinished(ResponseCode.Fail, null);
            return;
        }
        final ArrayList<String> skuList = new ArrayList<>();
        // Split on commas without trimming, so "a, b" queries "a" and " b", and an empty string
        // queries one empty ID.
        final String[] arySkuID = skuIDList.split(",");
        for (String skuId : arySkuID) {
            skuList.add(skuId);
        }
        final Bundle querySku = new Bundle();
        querySku.putStringArrayList("ITEM_ID_LIST", skuList);
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final Bundle skuDetails;
                try {
                    // On RemoteException the method returns and the callback is never invoked.
                    skuDetails = mService.getSkuDetails(3, m_activity.getPackageName(), "inapp", querySku);
                    Log.d(TAG, "inapp");
                } catch (RemoteException e) {
                    Log.d(TAG, "inapp fail");
                    return;
                }

                // The result is handled in a second posted runnable, so the callback runs on the
                // UI thread after the query's runnable has finished.
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "RESPONSE_CODE=" + Integer.toString(skuDetails.getInt("RESPONSE_CODE")));
                        // Bundle.getInt returns 0 for a missing key, so a reply without
                        // RESPONSE_CODE is treated as success.
                        int response = skuDetails.getInt("RESPONSE_CODE");
                        if (response == 0) {
                            ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");

                            Log.e(TAG, "getGoogleGoodsDetail: " + detailsList);
                            // Each list entry is a product's details as a JSON string, passed
                            // through unchanged.
                            cb.OnFinished(ResponseCode.Success, detailsList);
                        } else {
                            Log.d("UnityMainActivity", "RESPONSE_CODE != 0");
                            cb.OnFinished(ResponseCode.Fail, null);
                        }

                    }
                });

            }
        });
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    public void OnGoogleResult(int requestCode, int resultCode, Intent data) {
        // 谷歌的requestCode
        if (_requestCode != requestCode)
            return;

        // A null Intent, as can happen when the flow is cancelled, returns without notifying
        // JavaScript.
        if (data == null) {
            return;
        }

        // A missing RESPONSE_CODE extra defaults to 0 and is reported as success.
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        Log.d(TAG, "OnGoogleResult: responseCode=" + responseCode);
        // Uses a fixed JavaScript function name, not the callback given to StartGooglePay; the
        // purchase is consumed later by getPurchasesAndConsume, not here.
        m_activity.callJS("GooglePayonPurchasesUpdated", responseCode + "");
        if (responseCode == 0) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            Log.d(TAG, "purchaseData= " + purchaseData);
            Log.d(TAG, "dataSignature= " + dataSignature);

        }
    }

    /**
     * Shared by bind and unbind; unbindService needs the same instance that bindService received.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            Log.e(TAG, "onServiceDisconnected");

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL interface that all billing calls go through.
            mService = IInAppBillingService.Stub.asInterface(service);
            Log.d(TAG, "onServiceConnected success");

        }
    };


    public void getPurchasesAndConsume() {
        Log.d(TAG, "getPurchasesAndConsume Start");
        // Checked again inside the runnable because the service can disconnect between posting and
        // running.
        if (mService == null) {return;}
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (mService == null) {
                        return;
                    }
                    // Passing a null continuation token requests only the first page of owned
                    // items.
                    Bundle ownedItems = mService.getPurchases(3, m_activity.getPackageName(), "inapp", null);
                    if (ownedItems.getInt("RESPONSE_CODE") == 0) {
                        ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                        JSONArray products = new JSONArray();
                        // The three lists are parallel, so index i refers to the same purchase in
                        // each.
                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            String purchaseData = purchaseDataList.get(i);
                            String tokenSign = signatureList.get(i);
                            String sku = ownedSkus.get(i);

                            Log.e(TAG, "Found UnConsume Product" + sku + ",purchaseData=" + purchaseData);
                            // An empty token means the purchase data could not be parsed, and that
                            // purchase is skipped.
                            String purchaseToken=GetDecodePurchaseDataToken(purchaseData);

                            if(purchaseToken.equals("")==false){
                                // Consuming removes ownership so the same in-app item can be
                                // bought again; 0 means success.
                                int response = mService.consumePurchase(3, m_activity.getPackageName(), purchaseToken);
                                if (response == 0) {
                                    Log.d(TAG, "consumePurchase Successs sku=" + sku);
                                } else {
                                    Log.d(TAG, "consumePurchase Error");
                                }
                                // JavaScript is notified for every consume attempt, successful or
                                // not, with the result in responseCode and the raw purchase data
                                // and signature.
                                JSONObject dataObj = new JSONObject();
                                try {
                                    dataObj.put("responseCode", response);
                                    dataObj.put("purchaseData", purchaseData);
                                    dataObj.put("purchaseTokenSign", tokenSign);
                                    m_activity.callJS("OnConsumeProductSuccess", dataObj.toString());
                                } catch (JSONException e) {
                                    Log.e(TAG, "run: " + e.toString());
                                }
                            }else{
                                Log.d(TAG, "purchaseToken = ''");
                            }
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 解析支付数据中的支付token
     * @param strPurchaseData
     * @return
     */
    private  String GetDecodePurchaseDataToken(String strPurchaseData){
        // Stays "" if parsing fails; getString throws when developerPayload, productId or
        // purchaseToken is missing, so any of those missing also yields "".
        String purchaseToken="";
        try {
            //注意这个JSONObject是 org.json包的 出错的时候需要检查一下
            JSONObject jsonObject = new JSONObject(strPurchaseData);
            String orderID= jsonObject.getString("developerPayload");
            String productID= jsonObject.getString("productId");
            purchaseToken = jsonObject.getString("purchaseToken");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return purchaseToken;
    }

    private void googleBuySuccess(String purchaseData, String signature) {

        Log.d("GooglePayHelper", "googleBuySuccess:purchaseData=" + purchaseData + ",dataSignature=" + signature);

        try {
            JSONArray args = new JSONArray();
            args.put(purchaseData);
            args.put(signature);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        // Consuming on both resume and pause picks up purchases finished while the activity was in
        // the background.
        getPurchasesAndConsume();
    }

    @Override
    public void onPause() {
        getPurchasesAndConsume();
    }

    @Override
    public void onDestroy() {
        // Unbinds when the activity is destroyed; destory below does the same.
        unBindGoogleService();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        OnGoogleResult(requestCode, resultCode, data);
    }

    @Override
    public void payForProduct(final String sku, final String userDefinedInfo,final String callbackname) {

        Log.d(TAG, "showPayment: sku=" + sku + ",orderId=" + userDefinedInfo);
        StartGooglePay(sku, userDefinedInfo, callbackname);
    }

    @Override
    public void queryInventoryAsyc(String products,final String callbackname) {
        // Success sends {"responseCode": ordinal, "data": details}; any failure sends the literal
        // "{responseCode:N}" with Fail's ordinal, and these numbers follow the enum's declaration
        // order.
        getGoogleGoodsDetail(products, new OnQuerySkuDetailCallBack() {
            @Override
            void OnFinished(ResponseCode responseCode, ArrayList<String> skuDetails) {
                Log.d(TAG, "querySkuDetail OnFinished: " + skuDetails);
                JSONObject dataCallObj = new JSONObject();
                if (responseCode == ResponseCode.Success) {
                    try {
                        dataCallObj.put("responseCode", responseCode.ordinal());
                        dataCallObj.put("data", skuDetails);
                        m_activity.callJS(callbackname, dataCallObj.toString());
                    } catch (JSONException e) {
                        m_activity.callJS(callbackname, "{responseCode:" + BaseGooglePay.ResponseCode.Fail.ordinal() + "}");
                    }
                } else {
                    Log.e(TAG, "querySkuDetail-fail");
                    m_activity.callJS(callbackname, "{responseCode:" + BaseGooglePay.ResponseCode.Fail.ordinal() + "}");
                }
            }
        });
    }

    @Override
    public void checkOwnedGoods() {
         // Consumes whatever is currently owned and reports each item through
         // OnConsumeProductSuccess.
         getPurchasesAndConsume();
    }

    @Override
    public void destory() {
        unBindGoogleService();
    }
}
